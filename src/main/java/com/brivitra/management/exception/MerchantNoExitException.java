/*
 * Error merchant:01, whose message says this merchant does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantNoExitException extends BaseException {
    public MerchantNoExitException() {
        super("merchant:01", "该商户不存在");
    }
}
