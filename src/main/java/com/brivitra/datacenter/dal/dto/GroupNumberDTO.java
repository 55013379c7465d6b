/*
 * A count for one day, keyed by that day as MM-dd.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

/**
 * 按天分组数量，key 为 MM-dd
 */
@Data
public class GroupNumberDTO {
    private String key;
    private Integer number;
}
