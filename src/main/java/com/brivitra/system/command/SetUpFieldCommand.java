package com.brivitra.system.command;

import lombok.Data;

/**
 * One field's flags for a role (field id).
 */
@Data
public class SetUpFieldCommand {

    private Long id;
    private Byte isHidden;
    private Byte isReadonly;
    private Byte isSearchable;
}
