/*
 * Pairs each commission-calculation state with a display label and a Byte code: 0 for not
 * calculated, 1 for calculated.
 */
package com.brivitra.datacenter.constant;

/**
 * @description:是否已被计算分润
 */
public enum  IsCommissionCalculationEnum {

    NOT_CALCULATED("未计算",(byte)0),
    CALCULATED("已计算",(byte)1)
    ;
    public final String name;

    public final Byte value;

    IsCommissionCalculationEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
