/*
 * Rejects a new menu whose code and componentId are both empty, under code "menu:03".
 */
package com.brivitra.system.exception;

import com.brivitra.commons.exception.BaseException;

public class MenuParamNotNullException extends BaseException {
    public MenuParamNotNullException() {
        super("menu:03","新增菜单的code与componentId不能同时为空");
    }
}
