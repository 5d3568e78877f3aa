package org.telegram.btcchat.model;

import java.io.Serializable;

/**
 * 发红包成功后的结果，随 Intent 返回给发起方，会话用它拼出 RedPacketUrlBlock
 */
public class SendRedPacketResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String redCode;
    private int senderId;
    private int redType;
    //币种显示名称
    private String coin;
    private String describe;

    public String getRedCode() {
        return redCode;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getRedType() {
        return redType;
    }

    public String getCoin() {
        return coin;
    }

    public String getDescribe() {
        return describe;
    }
}
