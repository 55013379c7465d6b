/*
 * Request outcome codes: DEFAULT takes -1 for a request not yet sent, leaving 0 unknown, 1
 * success, 2 failure.
 */
package com.brivitra.pay.constant;

/**
 * 请求状态
 */
public enum  RequestStatusEnum {

    DEFAULT("未请求",(byte) -1),
    UNKNOWN("未知", (byte)0),
    SUCCESS("成功",(byte) 1),
    FAIL("失败",(byte) 2);


    public final String name;
    public final Byte value;

    RequestStatusEnum(String name, Byte type) {
        this.name = name;
        this.value = type;
    }
}
