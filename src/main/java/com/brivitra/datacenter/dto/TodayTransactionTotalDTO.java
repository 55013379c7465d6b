package com.brivitra.datacenter.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 今日交易数据
 */
@Data
public class TodayTransactionTotalDTO {

    /**
     * 今日交易总额
     */
    private BigDecimal totalPayAmount;

    /**
     * 今日退款总额
     */
    private BigDecimal totalRefundAmount;

    /**
     * 今日交易笔数
     */
    private Long totalPayCount;

    /**
     * 今日退款笔数
     */
    private Long totalRefundCount;

}
