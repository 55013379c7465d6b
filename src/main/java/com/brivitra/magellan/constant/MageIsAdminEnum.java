package com.brivitra.magellan.constant;

/**
 * Whether a role is its level's admin role: YES is stored as byte 1 and NO as byte 0.
 */
public enum MageIsAdminEnum {
    YES("是", (byte) 1),
    NO("否", (byte) 0);

    public final String name;
    public final Byte value;

    MageIsAdminEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
