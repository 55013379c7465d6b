package com.brivitra.datacenter.dal.condition;

/**
 * 二级代理商总数条件
 */
public class SubAgentTotalCondition extends AgentTotalCondition {
}
