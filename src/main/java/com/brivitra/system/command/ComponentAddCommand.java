/*
 * Input for creating a component: module and operation ids, a route flag, and terminal and
 * interface id lists.
 */
package com.brivitra.system.command;

import lombok.Data;

import java.util.List;

/**
 * 组件新增
 */
@Data
public class ComponentAddCommand {

    private Long moduleId;
    private Long operationId;
    private Byte isRoute;
    private List<Long> terminalIdList;
    private List<Long> interfaceIdList;

}
