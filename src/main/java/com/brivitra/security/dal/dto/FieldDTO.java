package com.brivitra.security.dal.dto;

import lombok.Data;

/**
 * A field of an interface as a role of the staff sees it.
 */
@Data
public class FieldDTO {

    private Long id;

    private String name;

    private String code;

    private String componentCode;

    private Byte isHidden;

    private Byte isReadonly;

    private Byte isSearchable;
}
