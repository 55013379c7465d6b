/*
 * Raised with code 3003 and a message meaning "order does not exist"; two other exceptions share
 * this code.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiOrderNoExitException extends BaseException {
    public OpenApiOrderNoExitException() {
        super("3003", "订单不存在");
    }
}
