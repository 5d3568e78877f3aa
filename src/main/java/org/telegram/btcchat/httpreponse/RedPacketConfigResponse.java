/*
 * Answer with the red-packet settings: on or off, and the maximum count.
 */
package org.telegram.btcchat.httpreponse;

import org.telegram.btcchat.model.RedPacketConfig;

/**
 * 红包设置
 */
public class RedPacketConfigResponse {

    private RedPacketConfig data;

    public RedPacketConfig getData() {
        return data;
    }
}
