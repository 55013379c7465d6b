/*
 * Maps the kinds of open application, SaaS and common, to a display name and a byte code; get
 * scans the constants for a matching code and returns null when none matches.
 */
package com.brivitra.constant;

public enum OpenApplicationTypeEnum {
    SAAS_APP("saas应用",(byte)0),
    COMMON_APP("普通应用",(byte)1),
    ;

    public final String name;
    public final Byte value;

    public static OpenApplicationTypeEnum get(byte value) {
        OpenApplicationTypeEnum[] openApplicationTypeEnums = OpenApplicationTypeEnum.values();
        for(OpenApplicationTypeEnum openApplicationTypeEnum : openApplicationTypeEnums) {
            if(openApplicationTypeEnum.value == value) {
                return openApplicationTypeEnum;
            }
        }
        return null;
    }

    OpenApplicationTypeEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
