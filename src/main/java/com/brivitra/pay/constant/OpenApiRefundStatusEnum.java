/*
 * Status of one refund in the external API: 0 refunding, 1 succeeded, 2 failed, each with a
 * Chinese label.
 */
package com.brivitra.pay.constant;

/**
 * 对外支付api 退款状态 枚举
 *
 */
public enum OpenApiRefundStatusEnum {

    REFUNDING("退款中", (byte) 0),
    SUCCESS("退款成功", (byte) 1),
    FAIL("退款失败", (byte) 2),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    OpenApiRefundStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
