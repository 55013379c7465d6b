/*
 * Separates payment bill entries from refund bill entries, each carrying a Chinese label.
 */
package com.brivitra.pay.constant;

/**
 * 账单 订单类型
 */
public enum  BillOrderTypeEnum {

    /**
     * 支付
     */
    PAY("支付"),
    /**
     * 退款
     */
    REFUND("退款"),
    ;

    /**
     * The label lives in this public field, apart from Enum.name(), which still returns PAY or
     * REFUND.
     */
    public final String name;

    BillOrderTypeEnum(String name) {
        this.name = name;
    }
}
