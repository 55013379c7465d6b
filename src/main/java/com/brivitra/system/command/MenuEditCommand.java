/*
 * Edit of an existing menu by id, with the same fields as menu creation except sort.
 */
package com.brivitra.system.command;

import lombok.Data;

/**
 * 目录或菜单编辑
 */
@Data
public class MenuEditCommand {

    private Long id;
    private String title;
    private String code;
    private Long pId;
    private Long componentId;
    private Long terminalId;
    private Long roleId;
}
