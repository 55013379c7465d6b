/*
 * Error merchant-config:02, whose message says the two entered passwords differ.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantConfigPasswordNoSameException extends BaseException {
    public MerchantConfigPasswordNoSameException() {
        super("merchant-config:02", "两次输入的密码不一致");
    }
}
