/*
 * Carries a refund's refreshed state: status, four refund amounts, and order and refund
 * identifiers, extending PolyBaseResponse.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class PolyRefundRefreshResponse extends PolyBaseResponse{
	private String status;
	// 退款交易金额
	private BigDecimal refundFee;
	// 退款折扣
	private BigDecimal refundDiscountFee;
	// 退款实付金额
	private BigDecimal refundRealPayFee;
	// 退款入账金额
	private BigDecimal refundPaidInFee;
	/**
	 * Order identifiers, kept apart from the refund's own numbers below.
	 */
	private String outOrderNumber;
	private String transactionNumber;


	//商户退款单号
	private String outRefundNumber;
	//退款流水号
	private String refundTransactionNumber;

}
