/*
 * Adds no fields or methods to RedPacketUrlBlock. Its private constructor leaves instances to be
 * created only by the class itself or by reflection.
 */
package org.telegram.btcchat.model;

/**
 * 发红包成功后的结果：新红包的各项，随 Intent 返回给发起方，会话用它作为 RedPacketUrlBlock
 */
public class SendRedPacketResult extends RedPacketUrlBlock {

    private static final long serialVersionUID = 1L;

    private SendRedPacketResult() {
        super(null, 0, 0, null, null);
    }
}
