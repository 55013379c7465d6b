/*
 * Error merchant-config:01, whose message says the merchant configuration does not exist.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantConfigNoExitException extends BaseException {
    public MerchantConfigNoExitException() {
        super("merchant-config:01", "商户配置不存在");
    }
}
