/*
 * Refund state of a paid order, coded 0 for none, 2 for partial and 3 for full refund; no constant
 * uses code 1, so get(1), like any other unlisted code, returns null.
 */
package com.brivitra.constant;

public enum OrderPayRefundStatusEnum {
    NOT_REFUND("未退款", (byte) 0),
    PART_REFUND("部分退款", (byte) 2),
    SUCCESS("全额退款", (byte) 3),
    ;

    public final String name;
    public final Byte value;

    public static OrderPayRefundStatusEnum get(byte value) {
        OrderPayRefundStatusEnum[] orderPayRefundStatusEnums = values();
        for (OrderPayRefundStatusEnum orderPayRefundStatusEnum : orderPayRefundStatusEnums) {
            if (orderPayRefundStatusEnum.value == value) {
                return orderPayRefundStatusEnum;
            }
        }
        return null;
    }

    OrderPayRefundStatusEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
