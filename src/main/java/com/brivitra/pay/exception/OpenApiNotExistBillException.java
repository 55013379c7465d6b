/*
 * Raised with code 3003 and a message meaning "no statement exists for that date"; two other
 * exceptions share this code.
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApiNotExistBillException extends BaseException {
    public OpenApiNotExistBillException() {
        super("3003", "该日期的对账单不存在");
    }
}
