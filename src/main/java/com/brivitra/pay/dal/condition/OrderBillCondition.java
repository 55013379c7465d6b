/*
 * Setters return this, so a parsed bill line can be filled in one chained expression. Amounts are
 * BigDecimal and times are Date. billDate is the day the bill covers, while endTime, createTime
 * and updateTime hold their own moments.
 */
package com.brivitra.pay.dal.condition;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of the gateway's bill file, as stored in order_bill.
 */
@Data
@Accessors(chain = true)
public class OrderBillCondition {

    private String outMerchantNum;

    private String orderNumber;

    private String tradeNumber;

    private String type;

    private BigDecimal amount;

    private BigDecimal merchantAmount;

    private Date endTime;

    private BigDecimal serviceCharge;

    private String payChannelName;

    private BigDecimal isvServiceRate;

    private Date createTime;

    private Date updateTime;

    private Date billDate;
}
