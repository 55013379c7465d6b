package com.brivitra.security.dal.dto;

import lombok.Data;

/**
 * A component a role of the staff is granted.
 */
@Data
public class ComponentDTO {

    private Long id;

    private String name;

    private String code;

    private Byte isRoute;
}
