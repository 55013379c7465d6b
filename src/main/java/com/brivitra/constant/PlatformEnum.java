/*
 * Identifies the originating system, bcrm coded 0 or merchant coded 1; get resolves a byte code to
 * its constant and returns null for any other value.
 */
package com.brivitra.constant;

/**
 * 支付系统枚举
 */
public enum PlatformEnum {

    BCRM("bcrm", (byte) 0),
    MERCHANT("商户", (byte) 1),
    ;

    public final String name;
    public final Byte value;

	public static PlatformEnum get(byte value) {
        PlatformEnum[] platformEnums = values();
        for (PlatformEnum platformEnum : platformEnums) {
            if (platformEnum.value == value) {
                return platformEnum;
            }
        }
        return null;
    }

    PlatformEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }

}
