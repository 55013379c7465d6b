package com.brivitra.system.command;

import lombok.Data;

/**
 * 排序编辑: one menu's new sort.
 */
@Data
public class MenuEditSortCommand {

    private Long id;
    private Integer sort;
}
