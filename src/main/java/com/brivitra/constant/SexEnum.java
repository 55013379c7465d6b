/*
 * Maps sex to byte codes 0 and 1 and turns a code into a form of address.
 */
package com.brivitra.constant;

public enum SexEnum {

    MAN("男", (byte) 0),
    WOMEN("女", (byte) 1),

    ;

    public final String name;
    public final Byte value;

    public static SexEnum get(byte value) {
        SexEnum[] enums = values();
        for(SexEnum e : enums) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns 先生 for code 0, 女士 for code 1, and null for any other code because get finds no
     * constant.
     */
    public static String getLadiesOrGentlemen(byte value) {
        SexEnum sexEnum = get(value);
        if (sexEnum == null) return null;
        return MAN.equals(sexEnum) ? "先生" : "女士";
    }

    SexEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
