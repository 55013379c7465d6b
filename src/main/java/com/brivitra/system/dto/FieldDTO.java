/*
 * One interface field with its module and term pair and an isSystem flag.
 */
package com.brivitra.system.dto;

import lombok.Data;

/**
 * A field of an interface.
 */
@Data
public class FieldDTO {

    private Long id;
    private String name;
    private String code;
    private Long interfaceId;
    private Byte isSystem;
    private Long moduleId;
    private Long termId;
}
