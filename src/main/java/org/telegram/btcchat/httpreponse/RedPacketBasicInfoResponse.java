/*
 * Answer with a red packet's basic info, the same type that RedPacketBasicInfoDao caches by
 * redCode.
 */
package org.telegram.btcchat.httpreponse;

import org.telegram.btcchat.model.RedPacketBasicInfo;

/**
 * 红包的基本信息
 */
public class RedPacketBasicInfoResponse {

    private RedPacketBasicInfo data;

    public RedPacketBasicInfo getData() {
        return data;
    }
}
