/*
 * Agent count filters: a time window, a review status and a system level.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

/**
 * 代理商总数条件
 */
@Data
public class AgentTotalCondition extends TimeBaseCondition {

  private Byte status;//审核状态
  private Byte systemLevel;//系统等级

}
