/*
 * One page of merchant commission rows with their overall total.
 */
package com.brivitra.datacenter.dto;

import lombok.Data;

import java.util.List;

/**
 * 商户佣金列表
 */
@Data
public class MerchantCommissionListQueryDTO {
    private int total;
    private List<MerchantCommissionListDTO> list;
}
