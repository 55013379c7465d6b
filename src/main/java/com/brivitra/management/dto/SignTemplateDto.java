/*
 * The signing template text for one pay channel and template type.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class SignTemplateDto {
    private String payChannel;
    private String templateType;
    private String template;
}
