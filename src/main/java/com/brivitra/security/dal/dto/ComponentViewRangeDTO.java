/*
 * Lombok data holder pairing a component code and URL with a view-range level and name.
 */
package com.brivitra.security.dal.dto;

import lombok.Data;

@Data
public class ComponentViewRangeDTO {

    private String componentCode;

    private String url;

    private Byte viewRangeLevel;

    private String viewRangeName;
}
