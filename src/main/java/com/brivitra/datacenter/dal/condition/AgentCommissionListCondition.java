/*
 * Agent commission list filters; Lombok @Data generates accessors for pay type, refund type, ID
 * list and system level.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

/***
 * @description 代理商提成列表查询条件
 */
@Data
public class AgentCommissionListCondition extends BaseAgentCommissionCondition {
    private String payType;
    private String refundType;
    private String idList;
    private Byte systemLevel; //系统等级
}
