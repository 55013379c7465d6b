package com.brivitra.datacenter.dal.condition;

/**
 * 二级代理商走势条件
 */
public class SubAgentGroupCondition extends AgentGroupCondition {
}
