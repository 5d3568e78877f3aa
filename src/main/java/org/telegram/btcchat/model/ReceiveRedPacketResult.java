/*
 * Outcome of receiving a red packet: a status string and the amount received, kept exact as a
 * BigDecimal.
 */
package org.telegram.btcchat.model;

import java.math.BigDecimal;

/**
 * 领红包的结果
 */
public class ReceiveRedPacketResult {

    //SUCCESS、ONCEGET、GETEND、EXPIRED、INVALID
    private String status;
    private BigDecimal receiverAmount;

    public String getStatus() {
        return status;
    }

    public BigDecimal getReceiverAmount() {
        return receiverAmount;
    }
}
