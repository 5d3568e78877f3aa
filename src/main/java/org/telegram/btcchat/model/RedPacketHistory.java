/*
 * One sent or received red packet in the history list. It holds the type, total amount, coin name,
 * creation time, shares taken out of shares issued, the amount received and the sender's user
 * name. createTime is a boxed Long and stays null when unset, unlike the int counts, which default
 * to 0.
 */
package org.telegram.btcchat.model;

import java.math.BigDecimal;

/**
 * 红包记录中的一条（发出的或收到的）
 */
public class RedPacketHistory {

    //0 拼手气，1 普通，2 单人
    private int redType;
    private BigDecimal redCountAmount;
    private String coinDisplayName;
    //毫秒
    private Long createTime;
    private int receiverCount;
    private int redIssueCount;
    private BigDecimal receiverAmount;
    private SenderInfo senderInfo;

    public int getRedType() {
        return redType;
    }

    public BigDecimal getRedCountAmount() {
        return redCountAmount;
    }

    public String getCoinDisplayName() {
        return coinDisplayName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public int getRedIssueCount() {
        return redIssueCount;
    }

    public BigDecimal getReceiverAmount() {
        return receiverAmount;
    }

    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    public static class SenderInfo {
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
