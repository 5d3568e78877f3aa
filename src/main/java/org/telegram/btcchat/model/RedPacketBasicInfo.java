/*
 * Basic state of one red packet as the server sends it and the local cache stores it under
 * redCode. It holds the packet's status and whether the current user has received it. It also
 * holds how many of the issued shares are taken, the received and total amounts, and the display
 * precision.
 */
package org.telegram.btcchat.model;

import java.math.BigDecimal;

/**
 * 红包的基本信息，本地按 redCode 缓存
 */
public class RedPacketBasicInfo {

    private String redCode;
    //NORMAL、GETEND、EXPIRED、INVALID
    private String status;
    //当前用户是否已领取：Y / N
    private String receiverStatus;
    private int redIssueCount;
    private int receiverCount;
    //金额显示的小数位数
    private int precision;
    private BigDecimal receiverAmount;
    private BigDecimal redCountAmount;
    //领完所用的秒数
    private int times;

    public String getRedCode() {
        return redCode;
    }

    public String getStatus() {
        return status;
    }

    public String getReceiverStatus() {
        return receiverStatus;
    }

    public int getRedIssueCount() {
        return redIssueCount;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public int getPrecision() {
        return precision;
    }

    public BigDecimal getReceiverAmount() {
        return receiverAmount;
    }

    public BigDecimal getRedCountAmount() {
        return redCountAmount;
    }

    public int getTimes() {
        return times;
    }
}
