package com.brivitra.system.dto;

import java.util.List;

import lombok.Data;

/**
 * An interface with its fields.
 */
@Data
public class InterfaceDTO {

    private Long id;
    private String name;
    private String url;
    private List<FieldDTO> fieldDTOS;
}
