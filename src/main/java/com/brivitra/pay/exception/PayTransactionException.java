/*
 * Raised with code pay:12 and a message meaning "no permission to view this transaction's
 * details".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class PayTransactionException extends BaseException {
    public PayTransactionException() {
        super("pay:12", "您无权限查看该交易流水详情");
    }
}
