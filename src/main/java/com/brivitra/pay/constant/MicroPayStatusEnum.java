/*
 * States of a scanned payment mapped to byte codes: 0 in progress, 1 succeeded, 2 failed, each
 * with a label.
 */
package com.brivitra.pay.constant;

/**
 * 被扫支付状态枚举
 *
 */
public enum MicroPayStatusEnum {

    PAYING("支付中", (byte) 0),
    SUCCESS("支付成功", (byte) 1),
    FAIL("支付失败", (byte) 2),
    ;

    public final String name;
    public final Byte value;

    MicroPayStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
