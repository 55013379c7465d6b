package com.brivitra.system.command;

import java.util.List;

import lombok.Data;

/**
 * 接口新增: the interface and its fields, one per module and term pair.
 */
@Data
public class InterfaceAddCommand {

    private String name;
    private String url;
    private List<FieldCommand> fieldList;
}
