/*
 * Refund bill settle query condition, adding an order id and a lessEndTime bound to the bill date
 * and status list.
 */
package com.brivitra.pay.dal.condition;

import com.triman.mybatis.generator.plugin.Page;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class OrderRefundBillSettleCondition extends Page {

    private Date billDate;

    private List<Byte> statusList;

    private Long orderId;

    private Date lessEndTime;
}
