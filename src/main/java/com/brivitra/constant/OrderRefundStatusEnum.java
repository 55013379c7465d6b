/*
 * States of a single refund request, coded 0 for in progress, 1 for success and 2 for failure; get
 * resolves a code to its constant and yields null for any other byte.
 */
package com.brivitra.constant;

public enum OrderRefundStatusEnum {
    REFUNDING("退款中",(byte)0),
    SUCCESS("退款成功",(byte)1),
    FAIL("退款失败",(byte)2),
    ;

    public final String name;
    public final Byte value;

    public static OrderRefundStatusEnum get(byte value) {
        OrderRefundStatusEnum[] orderRefundStatusEnums = values();
        for (OrderRefundStatusEnum orderRefundStatusEnum : orderRefundStatusEnums) {
            if (orderRefundStatusEnum.value == value) {
                return orderRefundStatusEnum;
            }
        }
        return null;
    }

    OrderRefundStatusEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }

}
