package com.brivitra.datacenter.dto;

import lombok.Data;

/**
 * 代理商佣金收益分、买断佣金分润
 */
@Data
public class AgentCommissionEarnAndDividedGroupDTO {

    /**
     * 分组键
     */
    private String key;

    /**
     * 佣金收益
     */
    private String earnSum;

    /**
     * 买断分润
     */
    private String dividedSum;
}
