package com.brivitra.datacenter.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 交易总额和交易笔数
 */
@Data
public class TransactionTotalDTO {

    /**
     * 支付总金额
     */
    private BigDecimal totalPayAmount;

    /**
     * 支付总笔数
     */
    private Long totalPayCount;

}
