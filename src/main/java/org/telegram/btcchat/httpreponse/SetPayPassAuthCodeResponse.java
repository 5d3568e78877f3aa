package org.telegram.btcchat.httpreponse;

/**
 * 发送设置支付密码的短信验证码，应答不带数据
 */
public class SetPayPassAuthCodeResponse {
}
