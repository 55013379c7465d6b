package com.brivitra.security.dto;

import java.util.List;

import lombok.Data;

/**
 * One node of the login menu tree: a menu row of the staff's role with its sub-menus.
 */
@Data
public class MenuDTO {

    private Long id;

    private Long pId;

    private String title;

    private String code;

    private Integer sort;

    private List<MenuDTO> subs;
}
