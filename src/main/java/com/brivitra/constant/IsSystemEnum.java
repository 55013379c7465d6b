/*
 * System flag with a Chinese label, byte 1 for yes and 0 for no.
 */
package com.brivitra.constant;

public enum IsSystemEnum {
    YES("是",(byte)1),
    NO("不是",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsSystemEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
