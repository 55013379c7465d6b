/*
 * Lists the payment states of an order, coded 0 to 4 with Chinese display names; get scans the
 * constants in declaration order and returns the one whose code matches, or null otherwise.
 */
package com.brivitra.constant;

/**
 * @description:订单支付状态枚举
 **/
public enum OrderPayStatusEnum {

    NOT_PAY("待支付", (byte) 0),
    SUCCESS("支付成功", (byte) 1),
    FAIL("支付失败", (byte) 2),
    CLOSE("已关闭", (byte) 3),
    CANCEL("已撤销", (byte) 4),
    ;
    public final String name;
    public final Byte value;

    public static OrderPayStatusEnum get(byte value) {
        OrderPayStatusEnum[] orderPayStatusEnums = values();
        for (OrderPayStatusEnum orderPayStatusEnum : orderPayStatusEnums) {
            if (orderPayStatusEnum.value == value) {
                return orderPayStatusEnum;
            }
        }
        return null;
    }

    OrderPayStatusEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }

}
