/*
 * Request body naming the coin whose info is requested.
 */
package org.telegram.btcchat.model;

/**
 * 按名称获取币种信息的请求体
 */
public class CoinInfoBean {
    public String coinName;
}
