/*
 * Raised with code 3000 for a bad open API parameter; the caller supplies the message text.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiParameterException extends BaseException {
    public OpenApiParameterException(String message) {
        super("3000", message);
    }
}
