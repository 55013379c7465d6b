/*
 * Raised with code 3001 for an unclassified open API error; the caller supplies the message
 * describing it.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiUnknownErrorException extends BaseException {
    public OpenApiUnknownErrorException(String message) {
        super("3001", message);
    }
}
