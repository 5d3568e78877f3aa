/*
 * Holds one page of red packet claims as a list of RedPacketReceiverInfo records, read through
 * getRecords.
 */
package org.telegram.btcchat.model;

import java.util.List;

/**
 * 红包领取明细的一页
 */
public class RedPacketReceiveDetail {

    private List<RedPacketReceiverInfo> records;

    public List<RedPacketReceiverInfo> getRecords() {
        return records;
    }
}
