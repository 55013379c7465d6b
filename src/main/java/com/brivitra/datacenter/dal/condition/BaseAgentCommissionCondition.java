package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

/**
 * 代理商佣金查询条件
 */
@Data
public class BaseAgentCommissionCondition extends BaseCondition {

  private Date startTime;//开始时间
  private Date endTime;//结束时间
  private Byte normalStatus;//账单正常
  private Byte exceptionStatus;//账单异常
  private String payType;//支付账单类型
  private String refundType;//退款账单类型
  private Byte status;//审核状态

}
