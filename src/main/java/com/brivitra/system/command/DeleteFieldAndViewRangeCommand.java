/*
 * Names the role and component whose field and view-range settings are deleted.
 */
package com.brivitra.system.command;

import lombok.Data;

/**
 * 按钮和视图配置删除
 */
@Data
public class DeleteFieldAndViewRangeCommand {

    private Long roleId;
    private Long componentId;
}
