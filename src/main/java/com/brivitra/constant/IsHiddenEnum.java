/*
 * Hidden flag with a Chinese label, byte 1 for hidden and 0 for shown.
 */
package com.brivitra.constant;

public enum IsHiddenEnum {
    YES("隐藏",(byte)1),
    NO("不隐藏",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsHiddenEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
