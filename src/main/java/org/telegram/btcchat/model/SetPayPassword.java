/*
 * Request body that pairs the one-time token with the new payment password.
 */
package org.telegram.btcchat.model;

/**
 * 设置支付密码的请求体
 */
public class SetPayPassword {
    //校验通过后得到的一次性令牌
    public String token;
    public String password;
}
