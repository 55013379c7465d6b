package com.brivitra.system.dto;

import java.util.List;

import lombok.Data;

/**
 * An interface of a component with a role's field flags and view range ids.
 */
@Data
public class InterfaceInComponentDTO {

    private Long id;
    private String name;
    private String url;
    private List<FieldInComponentDTO> fieldList;
    private List<Long> viewRangeIdList;
}
