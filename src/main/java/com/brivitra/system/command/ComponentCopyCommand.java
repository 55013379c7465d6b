package com.brivitra.system.command;

import lombok.Data;

/**
 * 组件复制: the target role gets the source role's grants and settings.
 */
@Data
public class ComponentCopyCommand {

    private Long sourceId;
    private Long targetId;
}
