/*
 * Lists grouping keys for statistics, each pairing a display label with a byte code.
 */
package com.brivitra.datacenter;

public enum StatisticsGroupEnum {

    /**
     * 小时
     */
    HOUR("小时",(byte)1),
    /**
     * 支付入口
     */
    PAY_ENTRY("支付入口",(byte)10),
    /**
     * 支付方式
     */
    PAY_TYPE("支付方式",(byte)11);

    public final String name;

    /**
     * The codes are 1, 10 and 11, so they differ from the ordinals.
     */
    public final Byte value;

    StatisticsGroupEnum(String name, Byte value) {
        this.name = name;
        this.value = value;
    }
}
