package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One refund row with its order's number, amount and pay entry; payTerminal is the refund
 * terminal.
 */
@Data
public class OrderRefundQueryListDTO {

    private Long id;

    private Long orderId;

    private String refundNumber;

    private String orderNumber;

    private Byte status;

    private BigDecimal amount;

    /**
     * 原订单金额
     */
    private BigDecimal orderAmount;

    private Byte payEntry;

    private Byte payTerminal;

    private Date createTime;

    /**
     * 退款时间
     */
    private Date refundTime;

    private Long staffId;

    private Long storeId;

    private Long merchantId;

    private Long agentId;

    private Long subAgentId;

    private String staffName;

    private String storeName;

    private String merchantName;

    private String agentName;

    private String subAgentName;
}
