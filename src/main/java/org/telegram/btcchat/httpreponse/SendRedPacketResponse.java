/*
 * Answer to sending a red packet, with the send result in data.
 */
package org.telegram.btcchat.httpreponse;

import org.telegram.btcchat.model.SendRedPacketResult;

/**
 * 发红包的结果
 */
public class SendRedPacketResponse {

    private SendRedPacketResult data;

    public SendRedPacketResult getData() {
        return data;
    }
}
