/*
 * Payment modes with display names and non-contiguous byte codes 1, 2, 5, 9, 10 and 11; it offers
 * no lookup by code.
 */
package com.brivitra.constant;

/**
 * 多态支付方式
 */
public enum PolyPayTypeEnum {

    B2B("B2B", (byte) 1),
    C2B("C2B", (byte) 2),
    PREAUTHORIZED("预授权", (byte) 5),
    FACE("刷脸支付", (byte) 9),
    APPLET("小程序支付", (byte) 10),
    APP("APP", (byte) 11),
    ;

    public final String name;
    public final Byte value;

    PolyPayTypeEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
