/*
 * Account levels of the open platform, coded 10 to 12 for service provider, operator and channel
 * tiers and 20 to 21 for merchant and store.
 */
package com.brivitra.constant;

/**
 * 开放平台入驻账户体系级别
 *
 */
public enum SystemLevelEnum {
    ISV("服务商", (byte) 10),
    AGENT("运营商", (byte) 11),
    SUB_AGENT("渠道商", (byte) 12),
    MERCHANT("商户", (byte) 20),
    STORE("门店", (byte) 21),
    ;

    public final String name;
    public final Byte value;

    /**
     * Returns the constant with that code or null, for example get((byte) 21) gives STORE and
     * get((byte) 13) gives null.
     */
    public static SystemLevelEnum get(byte value) {
        SystemLevelEnum[] systemLevelEnums = values();
        for (SystemLevelEnum systemLevelEnum : systemLevelEnums) {
            if (systemLevelEnum.value == value) {
                return systemLevelEnum;
            }
        }
        return null;
    }

    SystemLevelEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
