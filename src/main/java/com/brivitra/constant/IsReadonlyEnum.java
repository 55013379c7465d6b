/*
 * Read-only flag with a Chinese label, byte 1 for read-only and 0 otherwise.
 */
package com.brivitra.constant;

public enum IsReadonlyEnum {
    READONLY("只读",(byte)1),
    NO_READONLY("非只读",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsReadonlyEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
