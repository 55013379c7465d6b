/*
 * Binding flag with a Chinese label, byte 1 for bound and 0 for unbound.
 */
package com.brivitra.constant;

public enum IsBindedEnum{
    YES("绑定",(byte)1),
    NO("未绑定",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsBindedEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
