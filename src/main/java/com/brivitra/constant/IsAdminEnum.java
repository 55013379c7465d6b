/*
 * Admin flag with a Chinese label, byte code 1 for yes and 0 for no.
 */
package com.brivitra.constant;

public enum IsAdminEnum {
    YES("是",(byte)1),
    NO("否",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsAdminEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
