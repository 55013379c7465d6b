/*
 * Template kinds, each pairing a display name with the string value APP or WEB.
 */
package com.brivitra.constant;

/**
 * 模板的类型
 *
 */
public enum  SignTemplateTypeEnum {
    APP("APP模板","APP"),
    WEB("WEB模板","WEB"),
    ;

    public final String name;
    public final String value;


    SignTemplateTypeEnum(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
