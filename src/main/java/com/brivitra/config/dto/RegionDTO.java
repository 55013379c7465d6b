/*
 * One node of the administrative region tree, with its child regions.
 */
package com.brivitra.config.dto;

import java.util.List;

import lombok.Data;

/**
 * 行政区域
 */
@Data
public class RegionDTO {

    private String label;
    private String value;
    private List<RegionDTO> children;
}
