/*
 * One row of the order list: amounts, times, statuses and payment channel as stored, with staff,
 * store, merchant, agent and sub-agent ids. The matching names are filled in after the query from
 * those ids, and an id of -1 means there is no such party.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One order row; the names are filled after the query from the ids (-1 = none).
 */
@Data
public class OrderPayQueryListDTO {

    private Long id;

    private String orderNumber;

    private Date createTime;

    /**
     * 支付时间
     */
    private Date payTime;

    private Byte orderPayStatus;

    private Byte orderRefundStatus;

    private BigDecimal amount;

    private Byte payEntry;

    private Byte payTerminal;

    private Byte payType;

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
