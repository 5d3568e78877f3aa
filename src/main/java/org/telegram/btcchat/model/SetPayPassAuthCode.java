package org.telegram.btcchat.model;

/**
 * 发送设置支付密码短信验证码的请求体（空）
 */
public class SetPayPassAuthCode {
}
