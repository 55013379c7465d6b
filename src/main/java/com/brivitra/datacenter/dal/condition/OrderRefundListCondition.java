package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

/**
 * Refund list filters; each null field leaves its filter out.
 */
@Data
public class OrderRefundListCondition extends BaseCondition {
  /**
   * 开始时间
   */
  private Date startTime;
  /**
   * 结束时间
   */
  private Date endTime;
  /**
   * 退款单号
   */
  private String refundNumber;
  /**
   * 原订单号
   */
  private String orderNumber;
  /**
   * 退款单状态
   */
  private Byte status;
  /**
   * 退款方式（即支付方式）
   */
  private Byte payEntry;
  /**
   * 退款终端
   */
  private Byte payTerminal;
}
