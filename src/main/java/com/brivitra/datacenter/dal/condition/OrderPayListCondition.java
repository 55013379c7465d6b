/*
 * Filter criteria for listing order payments by time range, order number, payment and refund
 * status, entry, terminal and pay type, on top of inherited paging and merchant, store and agent
 * IDs.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

@Data
public class OrderPayListCondition extends BaseCondition {

  /**
   * 开始时间
   */
  private Date startTime;

  /**
   * 结束时间
   */
  private Date endTime;

  /**
   * 系统订单号
   */
  private String orderNumber;

  /**
   * 订单状态
   */
  private Byte orderPayStatus;

  /**
   * 退款状态
   */
  private Byte orderRefundStatus;

  /**
   * 来源
   */
  private Byte payEntry;

  /**
   * 终端
   */
  private Byte payTerminal;

  /**
   * 支付方式
   */
  private Byte payType;

  private Byte download;

}
