/*
 * Reconciliation flag pairing a Chinese label with a byte code: 0 unchecked, 1 checked.
 */
package com.brivitra.pay.constant;

/**
 * 对账状态
 */
public enum IsReconciledEnum {

    UN_CHECK("未对账", (byte) 0),
    CHECKED("已对账", (byte) 1),
    ;

    public final String name;
    public final Byte value;

    IsReconciledEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
