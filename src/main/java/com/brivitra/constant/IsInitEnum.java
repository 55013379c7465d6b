/*
 * Setup flag with a Chinese label, byte 1 for set and 0 for not set.
 */
package com.brivitra.constant;

public enum IsInitEnum {
    YES("已设置",(byte)1),
    NO("未设置",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsInitEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
