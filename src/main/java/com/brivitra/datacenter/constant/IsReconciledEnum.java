/*
 * Pairs each reconciliation state with a display label and a Byte code: 0 when not reconciled, 1
 * when reconciled.
 */
package com.brivitra.datacenter.constant;

/**
 * @description: 是否已被对账
 */
public enum  IsReconciledEnum {
    NO_RECONCILED("未对账",(byte)0),
    RECONCILED("已对账",(byte)1)
    ;
    public final String name;

    public final Byte value;

    IsReconciledEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
