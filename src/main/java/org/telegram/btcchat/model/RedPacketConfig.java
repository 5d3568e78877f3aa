/*
 * Red-packet settings from the server, readable only through their two getters.
 */
package org.telegram.btcchat.model;

/**
 * 红包功能的设置
 */
public class RedPacketConfig {

    //红包功能是否开启
    private boolean switching;
    //一次最多可发的红包个数
    private int red_max_count;

    public boolean isSwitching() {
        return switching;
    }

    public int getRed_max_count() {
        return red_max_count;
    }
}
