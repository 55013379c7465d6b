package com.brivitra.system.command;

import lombok.Data;

/**
 * One field of an interface, a module and term pair; equal pairs are the same field.
 */
@Data
public class FieldCommand {

    private Long moduleId;
    private Long termId;
}
