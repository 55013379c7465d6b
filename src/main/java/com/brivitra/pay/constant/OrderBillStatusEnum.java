/*
 * Outcome of checking an order against a statement file: 0 unchecked, 1 consistent, 2
 * inconsistent, 3 only in the file.
 */
package com.brivitra.pay.constant;

public enum OrderBillStatusEnum {

    UN_CHECK("未核对",(byte) 0),
    NORMAL("正常", (byte)1),
    EXCEPTION("数据状态异常",(byte) 2),
    BILL_EXIST_ORDER_NOEXIST("对账文件存在，订单数据不存在",(byte) 3);


    public final String name;
    public final Byte value;

    OrderBillStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }
}
