/*
 * Holds one merchant's row of payment and refund counts and amounts; Lombok's @Data generates the
 * accessors.
 */
package com.brivitra.datacenter.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MerchantTempListDTO {

	private Long merchantId;

	private String merchantName;

	private Byte state;

	private String merchantAccount;

	private int payTotal;

	private int refundTotal;
	
	private BigDecimal realPayAmount;
	
	private BigDecimal realRefundAmount;
	
	private BigDecimal commissionAmount;
	
}
