/*
 * Immutable value describing one red packet in a chat: its code, sender id, type, coin display
 * name and description. All of them are set once through the constructor and only read afterwards.
 * Serializable lets the whole object travel as one Intent extra.
 */
package org.telegram.btcchat.model;

import java.io.Serializable;

/**
 * 会话中的一个红包，打开红包界面时作为 Intent 参数传入
 */
public class RedPacketUrlBlock implements Serializable {

    /**
     * A fixed serial version keeps serialized instances readable as long as the class shape stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String redCode;
    /**
     * The sender is stored as an int user id, not as a user object.
     */
    private int senderId;
    //0 拼手气，1 普通，2 单人
    private int redType;
    //币种显示名称
    private String coin;
    private String describe;

    public RedPacketUrlBlock(String redCode, int senderId, int redType, String coin, String describe) {
        this.redCode = redCode;
        this.senderId = senderId;
        this.redType = redType;
        this.coin = coin;
        this.describe = describe;
    }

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
