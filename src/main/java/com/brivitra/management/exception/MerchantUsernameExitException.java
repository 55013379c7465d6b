/*
 * Error merchant:03, with the same username-exists message as agent:04.
 */
package com.brivitra.management.exception;

import com.brivitra.commons.exception.BaseException;

public class MerchantUsernameExitException extends BaseException {
    public MerchantUsernameExitException() {
        super("merchant:03", "用户名已存在");
    }
}
