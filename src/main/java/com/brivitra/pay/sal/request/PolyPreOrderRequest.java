/*
 * Holds pre-order fields on top of PolyBaseRequest and, unlike the swipe request, declares no
 * validation constraints, so any field may arrive null.
 */
package com.brivitra.pay.sal.request;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 预下单请求类
 * */
@Data
public class PolyPreOrderRequest extends PolyBaseRequest implements Serializable {


    /**
     * 商品描述
     * */
    private String body;

    /**
     * 支付入口
     * 0：微信支付
     * 1：支付宝支付
     * 3：翼支付
     * */
    private Byte payEntry;

    /**
     * 外部订单编号
     * */
    private String outOrderNumber;

    /**
     * 交易金额
     * */
    private BigDecimal transactionFee;

    /**
     * 商品详情
     * */
    private String detail;

    /**
     * Kept as a plain string with no format or length check.
     */
    private String redirectUrl;

    /**
     * Same as redirectUrl: no constraint is applied.
     */
    private String callbackUrl;

}
