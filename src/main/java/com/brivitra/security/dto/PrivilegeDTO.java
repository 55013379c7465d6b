package com.brivitra.security.dto;

import lombok.Data;

/**
 * A component or field privilege of the login staff's role; type is "component" or "field".
 */
@Data
public class PrivilegeDTO {

    private String code;

    private String name;

    private String type;

    private Byte isReadonly;

    private Byte isSearchable;
}
