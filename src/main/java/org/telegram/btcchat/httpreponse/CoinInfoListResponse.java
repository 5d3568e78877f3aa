/*
 * Answer listing the coins usable for red packets, each with its red-packet limits, plus a
 * message.
 */
package org.telegram.btcchat.httpreponse;

import java.util.List;

import org.telegram.btcchat.model.CoinInfo;

/**
 * 可发红包的币种列表
 */
public class CoinInfoListResponse {

    private String msg;
    private List<CoinInfo> data;

    public String getMsg() {
        return msg;
    }

    public List<CoinInfo> getData() {
        return data;
    }
}
