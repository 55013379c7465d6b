/*
 * Holds a summed pay amount and pay count; unset wrapper fields stay null.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class OrderPayDTO {

    private BigDecimal totalPayAmount;

    private Long totalPayCount;

}
