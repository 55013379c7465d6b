/*
 * Carries one agent's refund count, amount and commission figures keyed by agent id, with the same
 * shape as the received record; Lombok @Data generates accessors.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class AgentListRefundDTO {

    /**
     * 代理商id
     */
    private Long id;

    /**
     * 退款笔数
     */
    private Integer refundTotal;

    /**
     * 退款金额
     */
    private BigDecimal refundAmount;

    /**
     * 退款佣金收益
     */
    private BigDecimal refundEarnings;

    /**
     * 退款佣金分成
     */
    private BigDecimal refundDivided;

}
