package com.brivitra.config.dto;

import lombok.Data;

/**
 * One constant of an enum: its enum's simple name, display name, code and colour.
 */
@Data
public class EnumDTO {

    private String type;
    private String name;
    private Long value;
    private String displayColor;
}
