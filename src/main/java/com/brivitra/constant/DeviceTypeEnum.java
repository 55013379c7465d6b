/*
 * Lists the two device types, each pairing a Chinese display name with byte code 1 or 2.
 */
package com.brivitra.constant;

public enum DeviceTypeEnum {
    AUDIO("云喇叭",(byte)1),
    PRINTER("云打印机",(byte) 2)
    ;

    public final String name;
    public final Byte value;

     DeviceTypeEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
