package org.telegram.btcchat.model;

/**
 * 校验短信验证码或旧支付密码的请求体，两者只填一个
 */
public class CheckPayPassOrAuth {
    //短信验证码
    public String phoneCode;
    //旧支付密码
    public String oldPassword;
}
