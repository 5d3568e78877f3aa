/*
 * Answer carrying the temporary token for the H5 pages, in data.token.
 */
package org.telegram.btcchat.httpreponse;

/**
 * H5 页面使用的临时令牌
 */
public class H5TempTokenResponse {

    public DataBean data;

    public static class DataBean {
        public String token;
    }
}
