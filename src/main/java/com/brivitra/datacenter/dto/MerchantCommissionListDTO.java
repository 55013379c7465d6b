/*
 * One row of per-merchant figures: name, account, disabled flag, receipt and refund counts, and
 * received, refunded and commission amounts.
 */
package com.brivitra.datacenter.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates the accessors; fields use wrapper types, so any may stay null.
 */
@Data
public class MerchantCommissionListDTO {

    /**
     * 商户名称
     */
    private String merchantName;

    /**
     * 状态(1禁用，0启用）
     */
    private Byte isDisabled;

    /**
     * 登录账号
     */
    private String merchantAccount;

    /**
     * 收款笔数
     */
    private Integer receivedTotal;

    /**
     * 退款笔数
     */
    private Integer refundTotal;

    /**
     * 实收
     */
    private BigDecimal realReceivedAmount;

    /**
     * 实退
     */
    private BigDecimal realRefundAmount;

    /**
     * 佣金收益
     */
    private BigDecimal commissionEarnings;

}
