/*
 * Raised with code 2001 and a message meaning "not authorised, the appid is wrong".
 */
package com.brivitra.pay.exception;

import com.brivitra.commons.exception.BaseException;

public class OpenApplicationException extends BaseException {
    public OpenApplicationException() {
        super("2001", "未被授权，appid有误");
    }
}
