package org.telegram.btcchat.httpreponse;

/**
 * 设置支付密码，应答不带数据
 */
public class SetPayPasswordResponse {
}
