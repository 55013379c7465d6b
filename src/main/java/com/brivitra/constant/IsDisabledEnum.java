/*
 * Disabled flag with a Chinese label and byte 1 or 0, plus a lookup from a byte code back to its
 * constant.
 */
package com.brivitra.constant;

public enum IsDisabledEnum{
    YES("禁用",(byte)1),
    NO("未禁用",(byte)0)
            ;

    public final String name;
    public final Byte value;

    public static IsDisabledEnum get(byte value){
        IsDisabledEnum[] isDisabledEnums = IsDisabledEnum.values();
        for (IsDisabledEnum isDisabledEnum : isDisabledEnums) {
            // Any byte other than 0 or 1 matches no constant and gets null, so callers must check
            // for it.
            if (isDisabledEnum.value.byteValue()==(value)){
                return isDisabledEnum;
            }
        }
        return null;
    }

     IsDisabledEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
