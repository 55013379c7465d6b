/*
 * Classifies payment exceptions by three-digit string codes from 000 to 008, one per constant in
 * declaration order.
 */
package com.brivitra.constant;

public enum PayExceptionCodeTypeEnum {
    NULL("000"),
    NON_BUSINESS("001"),
    NEED_QUERY("002"),
    NEED_ORDER_AGAIN("003"),
    PAID("004"),
    USER("005"),
    MERCHANT("006"),
    SYSTEM("007"),
    UNKNOWN("008"),;
    public final String code;

    PayExceptionCodeTypeEnum(String code){
        this.code=code;
    }

}
