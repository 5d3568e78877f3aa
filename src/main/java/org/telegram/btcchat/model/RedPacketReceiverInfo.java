/*
 * Carries one claim of a red packet: the amount as a BigDecimal, the claim time, a best-luck flag
 * and a nested ReceiverInfo naming who claimed it. There are no setters or constructor arguments,
 * and each getter only returns its stored field.
 */
package org.telegram.btcchat.model;

import java.math.BigDecimal;

/**
 * 一条红包领取记录
 */
public class RedPacketReceiverInfo {

    /**
     * BigDecimal keeps the claimed amount exact for display, without the binary rounding a double
     * would add.
     */
    private BigDecimal receiverAmount;
    //毫秒
    private long createTime;
    //1 为手气最佳
    private int bestLuck;
    private ReceiverInfo receiverInfo;

    public BigDecimal getReceiverAmount() {
        return receiverAmount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getBestLuck() {
        return bestLuck;
    }

    public ReceiverInfo getReceiverInfo() {
        return receiverInfo;
    }

    /**
     * Identity of the claimer, with the user name, phone and Telegram id all held as strings.
     */
    public static class ReceiverInfo {
        private String userName;
        private String phone;
        private String telegramId;

        public String getUserName() {
            return userName;
        }

        public String getPhone() {
            return phone;
        }

        public String getTelegramId() {
            return telegramId;
        }
    }
}
