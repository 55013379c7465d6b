/*
 * Terminals and channels an operation can come from, coded 1 through 13, with merchant devices
 * first and the bcrm and merchant web and app clients at 11 to 13. get resolves a code by linear
 * search and returns null when no constant matches.
 */
package com.brivitra.constant;

public enum TerminalEnum {

    /**
     * The literals 01, 02 and 04 are octal, which equal 1, 2 and 4, so the codes run from 1 to 13
     * without gaps.
     */
    MERCHANT_PC("PC收银台", (byte) 01),
    MERCHANT_ANDROID("安卓app", (byte) 02),
    MERCHANT_IOS("iosapp", (byte) 3),
    MERCHANT_API("收银API", (byte) 04),
    MERCHANT_QRCODE("二维码", (byte) 5),
    MERCHANT_HAND_POS("手持pos", (byte) 6),
    MERCHANT_DOUBLE_CASH("双屏收款机", (byte) 7),
    MERCHANT_DRAGONFLY("蜻蜓", (byte) 8),
    MERCHANT_FROG("青蛙", (byte) 9),
    MERCHANT_SUNMI("商米pos", (byte) 10),

    BCRM_WEB("bcrm-web", (byte) 11),
    MERCHANT_WEB("商户-web", (byte) 12),
    BCRM_APP("拓展app", (byte) 13),

    ;

    public final String name;
    public final Byte value;

    public static TerminalEnum get(byte value) {
        TerminalEnum[] terminalEnums = values();
        for (TerminalEnum terminalEnum : terminalEnums) {
            if (terminalEnum.value == value) {
                return terminalEnum;
            }
        }
        return null;
    }

    TerminalEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }

}
