/*
 * Holds one merchant's settlement count and amounts, with Lombok-generated accessors.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class MerchantCommissionSettlementListDTO {

    private Long merchantId;

    /**
     * Primitive int, so an unset count reads 0 rather than null.
     */
    private int total;

    private BigDecimal realAmount;

    private BigDecimal commissionAmount;
}
