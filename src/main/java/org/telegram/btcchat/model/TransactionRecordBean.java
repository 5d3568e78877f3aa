/*
 * The caller sets these public fields directly, and nothing here validates them.
 */
package org.telegram.btcchat.model;

/**
 * 获取币种交易记录的请求体，pageNo 从 0 开始
 */
public class TransactionRecordBean {
    public String coinName;
    public int pageNo;
    public int pageSize;
}
