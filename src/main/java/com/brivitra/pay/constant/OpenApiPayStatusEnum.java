/*
 * Payment states for the external API coded 0 to 4; besides in progress, success and failure, they
 * cover closed and reversed orders.
 */
package com.brivitra.pay.constant;

/**
 * 对外支付api 支付状态枚举
 *
 */
public enum OpenApiPayStatusEnum {

    PAYING("支付中", (byte) 0),
    SUCCESS("支付成功", (byte) 1),
    FAIL("支付失败", (byte) 2),
    CLOSE("已关单", (byte) 3),
    REVERSE("已撤单", (byte) 4),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    OpenApiPayStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
