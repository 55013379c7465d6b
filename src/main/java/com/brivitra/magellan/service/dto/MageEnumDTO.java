package com.brivitra.magellan.service.dto;

import lombok.Data;

/**
 * One constant of an enum of the privilege library: its enum's simple name, display name and code.
 */
@Data
public class MageEnumDTO {

    private String type;
    private String name;
    private Long value;
    private String displayColor;
}
