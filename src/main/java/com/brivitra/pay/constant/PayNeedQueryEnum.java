/*
 * Flags whether a payment call needs a follow-up query, coded 0 or 1.
 */
package com.brivitra.pay.constant;

/**
 * 支付调用是否需要查询
 */
public enum PayNeedQueryEnum {

    UN_NEED("不需要", (byte) 0),
    NEED("需要", (byte) 1),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    /**
     * Finds the constant by linear scan; the Byte field unboxes for the comparison, and any code
     * other than 0 or 1 returns null.
     */
    public static PayNeedQueryEnum get(byte value) {
        PayNeedQueryEnum[] payNeedQueryEnums = values();
        for (PayNeedQueryEnum payNeedQueryEnum : payNeedQueryEnums) {
            if (payNeedQueryEnum.value == value) {
                return payNeedQueryEnum;
            }
        }
        return null;
    }

    PayNeedQueryEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }
}
