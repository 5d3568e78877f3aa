/*
 * Answer of the code or old-password check; data.token holds the one-time token.
 */
package org.telegram.btcchat.httpreponse;

/**
 * 验证码或旧密码校验通过后返回的一次性令牌
 */
public class CheckPayPassAuthResponse {

    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
