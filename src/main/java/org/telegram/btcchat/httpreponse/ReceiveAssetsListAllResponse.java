/*
 * Answer listing each coin's balance and icon; ischecked is a client-side flag that marks a row as
 * selected.
 */
package org.telegram.btcchat.httpreponse;

import java.util.List;

/**
 * 用户所有币种的余额列表
 */
public class ReceiveAssetsListAllResponse {

    public List<DataBean> data;

    public static class DataBean {
        public String coinName;
        public double balance;
        public String coinIconUrl;
        //列表中是否选中
        public boolean ischecked;
    }
}
