package org.telegram.btcchat.model;

/**
 * 获取所有币种余额的请求体（空）
 */
public class BanlanceList {
}
