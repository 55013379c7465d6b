/*
 * Source and target terminal and role ids for copying menus.
 */
package com.brivitra.system.command;

import lombok.Data;

@Data
public class MenuCopyCommand {

    private Long sourceTerminalId;
    private Long targetTerminalId;
    private Long sourceRoleId;
    private Long targetRoleId;

}
