/*
 * Answer of the red-packet history request, wrapping the records list and the year's total in
 * data.
 */
package org.telegram.btcchat.model;

import java.util.ArrayList;

/**
 * 红包记录接口的应答
 */
public class RedPacketHistoryResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ArrayList<RedPacketHistory> records;
        //该年的红包总数
        private int total;

        public ArrayList<RedPacketHistory> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }
    }
}
