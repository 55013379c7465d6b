/*
 * Agent trend filters: the agent count filters plus a statistics type.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

/**
 * 代理商走势条件
 */
@Data
public class AgentGroupCondition extends AgentTotalCondition {

  private Byte type;//统计类型

}
