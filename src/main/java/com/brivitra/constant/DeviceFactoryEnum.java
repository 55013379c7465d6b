/*
 * Lists the device makers, each pairing a Chinese display name with a byte code from 1 to 3.
 */
package com.brivitra.constant;

public enum DeviceFactoryEnum {
    ZT("证通",(byte)1),
    POP("波普",(byte) 2),
    GP("佳博",(byte) 3)
    ;

    public final String name;
    public final Byte value;

     DeviceFactoryEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
