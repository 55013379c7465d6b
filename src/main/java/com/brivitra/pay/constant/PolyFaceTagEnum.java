/*
 * Single-constant tag: FACE, code 1, labelling face-scan payment.
 */
package com.brivitra.pay.constant;

/**
 *  标识
 */
public enum PolyFaceTagEnum {

    FACE("刷脸支付", (byte) 1),;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    PolyFaceTagEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }
}
