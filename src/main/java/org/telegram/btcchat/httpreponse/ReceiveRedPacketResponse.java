/*
 * Answer to receiving a red packet; data gives the outcome status and the amount received.
 */
package org.telegram.btcchat.httpreponse;

import org.telegram.btcchat.model.ReceiveRedPacketResult;

/**
 * 领红包的结果
 */
public class ReceiveRedPacketResponse {

    private ReceiveRedPacketResult data;

    public ReceiveRedPacketResult getData() {
        return data;
    }
}
