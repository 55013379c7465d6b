package com.brivitra.system.command;

import java.util.List;

import lombok.Data;

/**
 * 接口编辑: the edit trims fieldList in place, so it must be modifiable.
 */
@Data
public class InterfaceEditCommand {

    private Long id;
    private String name;
    private String url;
    private List<FieldCommand> fieldList;
}
