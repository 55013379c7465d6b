/*
 * Carries the refreshed state of a payment: channel, status, pay time, four fee amounts, payer,
 * entry and order identifiers, on top of PolyBaseResponse.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for these fields.
 */
@Data
public class PolyRefreshResponse extends PolyBaseResponse{

    //支付渠道ID
    private Integer payChannelId;

    //支付渠道名称
    private String payChannelName;

    //支付状态
    private String status;

    //支付时间
    private String payTime;

    //交易金额
    private BigDecimal transactionFee;
    //交易折扣
    private BigDecimal discountFee;
    //实付金额
    private BigDecimal realPayFee;
    //入账金额
    private BigDecimal paidInFee;

    //支付用户ID
    private String payerId;
    //支付入口
    private Byte payEntry;

    private String outOrderNumber;
    private String transactionNumber;

}
