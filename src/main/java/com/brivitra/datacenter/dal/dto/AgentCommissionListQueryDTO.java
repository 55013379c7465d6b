package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 内层查询
 */
@Data
public class AgentCommissionListQueryDTO {

    /**
     * 上级代理商名称
     */
    private String agentName;

    /**
     * 二级代理商名称
     */
    private String subAgentName;

    /**
     * 收款笔数
     */
    private Integer receivedTotal;

    /**
     * 退款笔数
     */
    private Integer refundTotal;

    /**
     * 收款金额
     */
    private BigDecimal realReceivedAmount;

    /**
     * 退款金额
     */
    private BigDecimal realRefundAmount;

    /**
     * 佣金收益
     */
    private BigDecimal commissionEarnings;

    /**
     * 佣金分成
     */
    private BigDecimal commissionDivided;

    /**
     * 是否冻结
     */
    private Byte isDisabled;

}
