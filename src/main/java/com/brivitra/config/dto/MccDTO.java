package com.brivitra.config.dto;

import java.util.List;

import lombok.Data;

/**
 * 行业: fullValue is the codes from the top down, comma-joined.
 */
@Data
public class MccDTO {

    private String label;
    private String value;
    private String fullValue;
    private List<MccDTO> children;
}
