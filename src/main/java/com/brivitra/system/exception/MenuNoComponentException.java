/*
 * Reports that the ComponentID given for a new menu matches no feature, under code "menu:04".
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class MenuNoComponentException extends BaseException {
    public MenuNoComponentException() {
        super("menu:04","新增菜单传入的ComponentID没有对应的功能");
    }
}
