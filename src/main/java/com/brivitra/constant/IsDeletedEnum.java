/*
 * Deletion flag with a Chinese label, byte 1 for deleted and 0 for not deleted.
 */
package com.brivitra.constant;

public enum IsDeletedEnum {
    YES("删除",(byte)1),
    NO("未删除",(byte)0)
            ;

    public final String name;
    public final Byte value;

     IsDeletedEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
