/*
 * Activation flag with a Chinese label, byte code 1 for activated and 0 for not.
 */
package com.brivitra.constant;

public enum IsActivatedEnum{
    YES("激活",(byte)1),
    NO("未激活",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsActivatedEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
