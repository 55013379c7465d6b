package com.brivitra.system.command;

import lombok.Data;

/**
 * 组件列表: page number from 1, page size, optional module and operation filters.
 */
@Data
public class ComponentListCommand {

    private Integer pageNO;
    private Integer pageSize;
    private Long moduleId;
    private Long operationId;
}
