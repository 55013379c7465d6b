/*
 * Payment entry channels with Chinese labels, coded 0 to 5 in declaration order, so each code
 * equals that constant's ordinal.
 */
package com.brivitra.pay.constant;

/**
 * 聚合支付 支付入口枚举
 *
 */
public enum PolyPayEntryEnum {

    // 【微信、支付宝、银行卡、翼支付、现金、云闪付】
    WXPAY("微信", (byte) 0),
    ALIPAY("支付宝", (byte) 1),
    CARDPAY("银行卡", (byte) 2),
    BESTPAY("翼支付", (byte) 3),
    CASHPAY("现金", (byte) 4),
    UNIONPAY("云闪付", (byte) 5),
    ;

    /**
     * 描述
     */
    public final String name;
    public final Byte value;

    PolyPayEntryEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }

}
