package com.brivitra.datacenter.dto;

import lombok.Data;

import java.util.List;

/**
 * 商户佣金结算信息
 */
@Data
public class MerchantCommissionDTO {

    /**
     * 商户实收
     */
    private List<CommissionGroupDTO> realReceivedAmountGroup;

    /**
     * 商户实退
     */
    private List<CommissionGroupDTO> realRefundAmountGroup;

    /**
     * 商户佣金收益
     */
    private List<CommissionGroupDTO> commissionEarningsGroup;

}
