package com.brivitra.system.dto;

import lombok.Data;

/**
 * A field with a role's flags.
 */
@Data
public class FieldInComponentDTO {

    private Long id;
    private String name;
    private String code;
    private Byte isHidden;
    private Byte isReadonly;
    private Byte isSearchable;
}
