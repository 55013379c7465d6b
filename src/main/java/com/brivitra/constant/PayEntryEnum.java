/*
 * Payment channels seen by the business side, each with a display name, a byte code and an icon
 * color string. WAIT, coded -1, stands for an unknown channel and has no color, so readers of
 * displayColor must allow null.
 */
package com.brivitra.constant;

/**
 * @description: 业务侧的支付入口
 **/
public enum PayEntryEnum {

    WAIT("未知", (byte) -1, null),
    WXPAY("微信", (byte) 0, "#2FC25B"),
    ALIPAY("支付宝", (byte) 1, "#1890FF"),
    CARDPAY("银行卡", (byte) 2,"#13C2C2"),
    BESTPAY("翼支付",(byte)3,"#FF627C"),
    CASHPAY("现金",(byte)4,"#FAD337"),
    UNIONPAY("云闪付",(byte)5,"#FD2821");
    public final String name;
    public final Byte value;
    //支付类型图标颜色
    public final String displayColor;

    /**
     * Linear search over values(); for example get((byte) 3) returns BESTPAY, and an unlisted code
     * returns null.
     */
    public static PayEntryEnum get(byte value) {
        PayEntryEnum[] payEntryEnums = values();
        for (PayEntryEnum payEntryEnum : payEntryEnums) {
            if (payEntryEnum.value == value) {
                return payEntryEnum;
            }
        }
        return null;
    }
    PayEntryEnum(final String name, final Byte value, final String displayColor) {
        this.name = name;
        this.value = value;
        this.displayColor=displayColor;
    }
}
