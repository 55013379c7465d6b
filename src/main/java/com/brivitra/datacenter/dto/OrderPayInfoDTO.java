/*
 * Holds one order payment with its channel, statuses, times, amounts and the names of the staff,
 * store, merchant and agents tied to it; Lombok's @Data generates the accessors.
 */
package com.brivitra.datacenter.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class OrderPayInfoDTO {
	private Integer payChannelId;
	private String payChannelName;
	private Long id;
	private Byte status;
	private Byte requestStatus;
	private Date payTime;
	private Date createTime;
	private String note;
	private String orderNumber;
	/**
	 * Refund entries attached to this payment; the field stays null until it is set.
	 */
	private List<OrderRefundInfoDTO> orderRefundNumberList;
	private BigDecimal amount;
	private BigDecimal paidAmount;
	private BigDecimal refundableAmount;
	private Byte payEntry;
	private Byte payTerminal;
	private Byte payType;
	private String staffName;
	private String storeName;
	private String merchantName;
	private String agentName;
	private String subAgentName;
	
	
}
