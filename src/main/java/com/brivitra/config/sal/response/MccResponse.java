package com.brivitra.config.sal.response;

import java.util.List;

import lombok.Data;

/**
 * Reply of the MCC lookup: the industry tree.
 */
@Data
public class MccResponse {

    private List<Mcc> items;

    @Data
    public static class Mcc {
        private String code;
        private String name;
        private List<Mcc> children;
    }
}
