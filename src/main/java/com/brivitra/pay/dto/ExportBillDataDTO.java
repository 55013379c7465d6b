package com.brivitra.pay.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of a merchant's bill file: the bill with its order's pay type and entry.
 */
@Data
public class ExportBillDataDTO {

    private String outTradeNo;

    private String tradeNo;

    private String orderType;

    private Byte payType;

    private Byte payEntry;

    private BigDecimal amount;

    private BigDecimal merchantAmount;

    private BigDecimal serviceCharge;

    private Date endTime;
}
