/*
 * Collects the relative request paths of the wallet, pay-password and red-packet endpoints, which
 * callers join to the base from getServerUrl. The base comes from the system property
 * wallet.server, so setting that property redirects later requests. When the property is unset, a
 * built-in local default is used.
 */
package org.telegram.btcchat.config;

/**
 * 钱包与红包接口的请求路径。服务器地址是一个设置（系统属性 wallet.server），每次请求时读取。
 */
public class UrlConfig {

    // 钱包
    public static final String URL_OBTAIN_ASSETS_LIST_ALL = "/wallet/assets/listAll";
    public static final String URL_GET_COININFO_BY_NAME = "/wallet/coin/info";
    public static final String URL_USER_COIN_CHANGE_RECORD = "/wallet/coin/records";
    public static final String URL_GET_H5_TEMP_TOKEN = "/wallet/h5/tempToken";

    // 支付密码
    public static final String URL_SET_PASSWORD_AUTH_CODE = "/wallet/payPassword/smsCode";
    public static final String URL_TRX_PASSWORD_SET = "/wallet/payPassword/check";
    public static final String URL_SET_PAY_PASS = "/wallet/payPassword/set";

    // 红包
    public static final String URL_RED_PACKET_HISTORY = "/redpacket/history";

    /**
     * Not cached: each call reads the property again.
     */
    public static String getServerUrl() {
        return System.getProperty("wallet.server", "http://127.0.0.1:8090");
    }

    public static String getRedPacketConfigUrl() {
        return "/redpacket/config";
    }

    public static String getCoinInfoListForRedPacket() {
        return "/redpacket/coins";
    }

    public static String getSendRedPacketUrl() {
        return "/redpacket/send";
    }

    public static String getReceiveRedPacketUrl() {
        return "/redpacket/receive";
    }

    public static String getRedPacketBasicInfoUrl() {
        return "/redpacket/basicInfo";
    }

    public static String getRedPacketReceiveDetailUrl() {
        return "/redpacket/receivers";
    }
}
