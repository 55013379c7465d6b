/*
 * Reports a missing feature under code "component:01", with a message saying it does not exist.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class ComponentNoExitException extends BaseException {
    public ComponentNoExitException() {
        super("component:01",  " 该功能不存在");
    }
}
