/*
 * Answer for one coin: its names, balance, icon and yuan price, and whether deposits and
 * withdrawals are open.
 */
package org.telegram.btcchat.httpreponse;

/**
 * 单个币种的信息
 */
public class CoinInfoResponse {

    public DataBean data;

    public static class DataBean {
        public String coinName;
        public String coinDisplayName;
        public double balance;
        public String coinIconUrl;
        //人民币价格
        public double priceRmb;
        //是否可以转出
        public boolean isWithdrawOpen;
        //是否可以转入
        public boolean isDepositOpen;
    }
}
