/*
 * Reports a menu that already exists, under code "menu:01", and warns against repeating the
 * operation.
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class MenuHadExitException extends BaseException {
    public MenuHadExitException() {
        super("menu:01",  " 该菜单已存在，请勿重复操作");
    }
}
