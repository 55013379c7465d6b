package com.brivitra.config.sal.response;

import java.util.List;

import lombok.Data;

/**
 * Reply of the region lookup: the region tree.
 */
@Data
public class RegionResponse {

    private List<Region> items;

    @Data
    public static class Region {
        private String code;
        private String name;
        private List<Region> children;
    }
}
