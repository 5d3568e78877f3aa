/*
 * Answer listing a coin's transaction records under data.records. Which extra keys are present
 * differs from record to record, so read extra per record rather than assuming a fixed set.
 */
package org.telegram.btcchat.httpreponse;

import java.util.List;
import java.util.Map;

/**
 * 币种的交易记录
 */
public class TransactionRecordResponse {

    public DataBean data;

    public static class DataBean {
        public List<RecordsBean> records;
    }

    public static class RecordsBean {
        //记录类型，如 COIN_WITHDRAW、COIN_DEPOSIT
        public String type;
        public String status;
        //随类型不同的附加信息，如 to、from、balance
        public Map<String, String> extra;
        //毫秒
        public long createTime;
    }
}
