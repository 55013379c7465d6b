/*
 * Flag for whether a password edit is required, byte 1 for yes and 0 for no.
 */
package com.brivitra.constant;

public enum IsNeedEditPasswordEnum {
    YES("需要",(byte)1),
    NO("不需要",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsNeedEditPasswordEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
