/*
 * Reports a missing menu under code "menu:02", with a message saying it does not exist.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class MenuNoExitException extends BaseException {
    public MenuNoExitException() {
        super("menu:02",  " 该菜单不存在");
    }
}
