/*
 * Refund progress of one payment order in the external API, coded 0 none, 1 refunding, 2 partial,
 * 3 full, 4 failed.
 */
package com.brivitra.pay.constant;

/**
 * 对外支付api 支付订单 退款状态枚举
 *
 */
public enum OpenApiPayOrderRefundStatusEnum {

    NOT_REFUND("未退款", (byte) 0),
    REFUNDING("退款中", (byte) 1),
    PART_REFUND("部分退款", (byte) 2),
    /**
     * SUCCESS means a full refund, distinct from PART_REFUND.
     */
    SUCCESS("全额退款", (byte) 3),
    FAIL("退款失败", (byte) 4),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    OpenApiPayOrderRefundStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
