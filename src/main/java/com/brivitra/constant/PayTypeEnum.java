/*
 * Payment methods, each with a display name, a byte code and an icon color. Codes run 1 to 6 and
 * then jump to 11 for APP, so codes 7 to 10 resolve to nothing.
 */
package com.brivitra.constant;

/**
 * @description: 支付类型
 **/
public enum PayTypeEnum {

    MICROPAY("B扫C", (byte) 1,"#2FC25B"),
    UNIFIED("C扫B", (byte) 2,"#1890FF"),
    CARD("刷卡",(byte)3,"#13C2C2"),
    FACE("刷脸", (byte) 4,"#F04864"),
    CASH("现金",(byte)5,"#FAD337"),
    APPLET("小程序",(byte)6,"#FAD338"),
    APP("APP",(byte)11,"#FAD339");
    public final String name;
    public final Byte value;
    //支付类型图标颜色
    public final String displayColor;

    /**
     * Returns the constant with a matching code, for example get((byte) 11) gives APP, or null
     * when none matches.
     */
    public static PayTypeEnum get(byte value) {
        PayTypeEnum[] payTypeEnums = values();
        for (PayTypeEnum payTypeEnum : payTypeEnums) {
            if (payTypeEnum.value == value) {
                return payTypeEnum;
            }
        }
        return null;
    }
    PayTypeEnum(final String name, final Byte value, final String displayColor) {
        this.name = name;
        this.value = value;
        this.displayColor=displayColor;
    }
}
