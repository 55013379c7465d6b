/*
 * Holds the parameters for placing an aggregated payment order, on top of the fields of
 * PolyBaseRequest. Lombok generates getters, setters, equals, hashCode and toString. Because
 * callSuper is false, equals, hashCode and toString use only the fields declared here, so two
 * requests that differ only in inherited fields compare equal.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 聚合首单通用下单接口请求参数
 */
@Data
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = false)
public class PolyAppletPayRequest extends PolyBaseRequest implements Serializable {

    /**
     * 商品描述
     */
    private String body;

    /**
     * 支付渠道
     * 1:微信支付 2:支付宝支付 3:银联APP支付 4：银联公众号支付
     * 5：Ge信支付 6：Ge信公众号支付 7：支付宝服务窗支付 8：威屏
     */
    private Byte payEntry;

    /**
     * 商户订单号
     */
    private String outOrderNumber;

    /**
     * 订单总金额
     */
    private BigDecimal transactionFee;

    /**
     * 微信用于JSAPI 支付的appid,支付宝用于用户ID
     */
    private String detail;

    /**
     * 同步跳转地址
     */
    private String redirectUrl;

    /**
     * 异步跳转地址
     */
    private String callbackUrl;

    private String subAppid;

    private String subOpenId;

}
