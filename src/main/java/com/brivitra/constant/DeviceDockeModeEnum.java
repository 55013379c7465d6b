/*
 * Lists three device docking modes, each pairing a display name with a distinct byte code, one to
 * three.
 */
package com.brivitra.constant;

public enum DeviceDockeModeEnum {
    ONENET_MQTT("中移物联Mqtt",(byte)1),
    ALIYUN_MQTT("阿里云Mqtt",(byte)2),
    INTERFACE("直连",(byte)3),
    ;
    public final String name;
    public final Byte value;
    DeviceDockeModeEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
