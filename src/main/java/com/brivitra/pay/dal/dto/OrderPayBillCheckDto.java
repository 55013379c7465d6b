/*
 * Pay bill check result: an AutoOrderBill extended with check-prefixed fields, so
 * selectOrderPayBillCheckByCondition returns each bill with its check-side values together.
 */
package com.brivitra.pay.dal.dto;

import com.brivitra.pay.dao.model.AutoOrderBill;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class OrderPayBillCheckDto extends AutoOrderBill {

    private Long checkId;

    private Byte checkStatus;

    private BigDecimal checkAmount;

    private String checkPayChannelName;

    private BigDecimal checkServiceCharge;

    private Date checkEndTime;

    private Byte checkIsReconciled;
}
