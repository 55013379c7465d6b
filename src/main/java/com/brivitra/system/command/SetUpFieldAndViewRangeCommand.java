/*
 * Scopes one configuration to a role, component and interface, carrying the field setups and
 * view-range ids to apply.
 */
package com.brivitra.system.command;

import lombok.Data;

import java.util.List;

/**
 * 按钮和视图配置
 */
@Data
public class SetUpFieldAndViewRangeCommand {

    private Long roleId;
    private Long componentId;
    private Long interfaceId;
    private List<SetUpFieldCommand> fieldList;
    private List<Long> viewRangeIdList;

}
