/*
 * Single-constant type marker: QRCODEID, code 0, labelled as a QR code id.
 */
package com.brivitra.pay.constant;

/**
 *  标识
 */
public enum TypeEnum {

    QRCODEID("二维码id", (byte) 0),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    TypeEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }
}
