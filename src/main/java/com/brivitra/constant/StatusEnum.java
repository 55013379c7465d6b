/*
 * Review states coded -1 for not yet submitted through 2 for failed; it has no lookup method.
 */
package com.brivitra.constant;

public enum StatusEnum {

    NOT_SUBMIT("待提交", (byte) -1),
    AUDITTING("待审核", (byte) 0),
    AUDIT_SUCCESS("审核成功", (byte) 1),
    AUDIT_FAILED("审核失败", (byte) 2),
    ;

    public final String name;
    public final Byte value;

    StatusEnum(final String name, final Byte value) {
        this.name = name;
        this.value = value;
    }

}
