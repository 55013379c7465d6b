/*
 * Carries one agent's received-payment count, amount and commission figures, keyed by agent id;
 * Lombok @Data generates accessors and an equals over every field.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class AgentListReceivedDTO {

    /**
     * 代理商id
     */
    private Long id;

    /**
     * 收款笔数
     */
    private Integer receivedTotal;

    /**
     * 收款金额
     */
    private BigDecimal receivedAmount;

    /**
     * 佣金收益
     */
    private BigDecimal receivedEarnings;

    /**
     * 佣金分成
     */
    private BigDecimal receivedDivided;

}
