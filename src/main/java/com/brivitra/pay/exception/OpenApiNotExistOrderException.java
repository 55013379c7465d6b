/*
 * Raised with code 3003 and a message meaning "no trade orders on that date"; two other exceptions
 * share this code.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiNotExistOrderException extends BaseException {
    public OpenApiNotExistOrderException() {
        super("3003", "该日期没有交易订单");
    }
}
