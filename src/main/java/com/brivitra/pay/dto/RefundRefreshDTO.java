/*
 * Flat view of one refund: its ids, status, times, refund and order numbers, amount, payment entry
 * and terminal, and error text. It also carries the channel, staff, store, agent, sub-agent and
 * merchant names, and the order's payment info as an OrderPayInfoDTO.
 */
package com.brivitra.pay.dto;

import com.brivitra.datacenter.dto.OrderPayInfoDTO;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class RefundRefreshDTO {
    private Long id;
    private Long orderId;
    private Byte status;
    private Date refundTime;
    private Date createTime;
    private String refundNumber;
    private String orderNumber;
    private BigDecimal amount;
    private Byte payEntry;
    private Byte payTerminal;
    private String errMsg;
    private String payChannelName;
    private String staffName;
    private String storeName;
    private String agentName;
    private String subAgentName;
    private String merchantName;
    private OrderPayInfoDTO orderPayInfoDTO;
}
