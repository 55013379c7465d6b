/*
 * Holds the result of creating an order before the user pays, with the payment URL and the
 * redirect and callback addresses next to the echoed order fields. @Data generates the accessors,
 * and no field carries validation constraints.
 */
package com.brivitra.pay.sal.response;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 接口返回
 */
@Data
public class PolyPreOrderResponse extends PolyBaseResponse implements Serializable {

    /**
     * Uses a boxed Integer, so a missing channel id stays null rather than 0.
     */
    private Integer payChannelId;

    private String payChannelName;

    /**
     * 交易单号
     */
    private String transactionNumber;

    /**
     * 支付地址
     */
    private String paymentUrl;

    /**
     * 商品描述
     */
    private String body;

    /**
     * 支付入口，0：微信支付；1：支付宝；3：翼支付；
     */
    private Byte payEntry;

    /**
     * 外部订单编号
     */
    private String outOrderNumber;

    /**
     * 发起交易的金额，单位：元
     */
    private BigDecimal transactionFee;

    /**
     * 商品详情
     */
    private String detail;

    /**
     * 同步地址
     */
    private String redirectUrl;

    /**
     * 异步通知地址
     */
    private String callbackUrl;

}
