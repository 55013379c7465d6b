/*
 * Raised with code 3002 when an order number repeats; the message asks the caller to check that
 * the number is unique.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiOrderNumberUniquenessException extends BaseException {
    public OpenApiOrderNumberUniquenessException() {
        super("3002", "单号重复，请检查单号并确保唯一性");
    }
}
