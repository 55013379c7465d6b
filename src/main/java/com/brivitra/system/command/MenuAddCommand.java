package com.brivitra.system.command;

import lombok.Data;

/**
 * 目录或菜单新增: a code, or a component whose code the menu takes.
 */
@Data
public class MenuAddCommand {

    private String title;
    private String code;
    private Long pId;
    private Long componentId;
    private Long terminalId;
    private Long roleId;
    private Integer sort;
}
