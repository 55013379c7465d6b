/*
 * Same fields as the add command, plus the id of the component being edited.
 */
package com.brivitra.system.command;

import lombok.Data;

import java.util.List;

/**
 * 组件编辑
 */
@Data
public class ComponentEditCommand {

    private Long id;
    private Long moduleId;
    private Long operationId;
    private Byte isRoute;
    private List<Long> terminalIdList;
    private List<Long> interfaceIdList;

}
