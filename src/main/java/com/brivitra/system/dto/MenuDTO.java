package com.brivitra.system.dto;

import java.util.List;

import lombok.Data;

/**
 * One node of a role's menu tree on a terminal.
 */
@Data
public class MenuDTO {

    private Long id;
    private Long pId;
    private String name;
    private String code;
    private Long terminalId;
    private Long roleId;
    private Integer sort;
    private String title;
    private Long componentId;
    private List<MenuDTO> subs;
}
