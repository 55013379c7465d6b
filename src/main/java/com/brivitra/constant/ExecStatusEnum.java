/*
 * Lists task execution states with Chinese labels, coded 0 executing, 1 finished and 2 failed.
 */
package com.brivitra.constant;

public enum ExecStatusEnum {
    EXECUTING("执行中",(byte)0),
    FINISH("已完成",(byte)1),
    FAIL("执行失败",(byte)2)
            ;

    public final String name;
    public final Byte value;

     ExecStatusEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }
}
