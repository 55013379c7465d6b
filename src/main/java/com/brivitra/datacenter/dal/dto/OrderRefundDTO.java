/*
 * Holds two aggregate refund figures: a summed amount and a number of refunds.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok keeps the accessors written below instead of generating its own, and still adds equals,
 * hashCode and toString.
 */
@Data
public class OrderRefundDTO {

    /**
     * 退款总额
     */
    private BigDecimal totalRefundAmount;

    /**
     * 退款笔数
     */
    private Long totalRefundCount;


    public BigDecimal getTotalRefundAmount() {
        return totalRefundAmount;
    }

    public Long getTotalRefundCount() {
        return totalRefundCount;
    }


    public void setTotalRefundAmount(BigDecimal totalRefundAmount) {
        this.totalRefundAmount = totalRefundAmount;
    }

    public void setTotalRefundCount(Long totalRefundCount) {
        this.totalRefundCount = totalRefundCount;
    }
}
