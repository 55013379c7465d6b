/*
 * Today's transaction filters: the time window, the day's midnight, and the order and refund
 * statuses.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

/**
 * 今日交易条件
 */
@Data
public class TransactionTotalCondition extends TimeBaseCondition {

  private Date zeroDate;//当日零点
  private Byte orderStatus;//支付状态
  private Byte refundStatus;//退款状态

}
