/*
 * Holds a data-viewing range as a numeric level paired with its display name.
 */
package com.brivitra.security.dto;

import lombok.Data;

/**
 * <p>
 * Description:可查看数据范围
 * </p>
 *
 */
@Data
public class ViewRangeDTO {

    private Byte   viewRangeLevel;

    private String viewRangeName;

}
