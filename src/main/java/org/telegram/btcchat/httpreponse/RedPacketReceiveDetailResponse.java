/*
 * Answer with a red packet's receive details, wrapped in data.
 */
package org.telegram.btcchat.httpreponse;

import org.telegram.btcchat.model.RedPacketReceiveDetail;

/**
 * 红包的领取明细
 */
public class RedPacketReceiveDetailResponse {

    private RedPacketReceiveDetail data;

    public RedPacketReceiveDetail getData() {
        return data;
    }
}
