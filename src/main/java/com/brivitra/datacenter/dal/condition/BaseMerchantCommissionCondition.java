/*
 * Merchant commission query filters: a time window and a bill type on top of the base condition.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

/**
 * 商户佣金查询条件
 */
@Data
public class BaseMerchantCommissionCondition extends BaseCondition {

  private Date startTime;//开始时间
  private Date endTime;//结束时间
  private String type;//账单类型

}
