package com.brivitra.pay.command;

import io.swagger.annotations.ApiModel;
import lombok.Data;

import java.math.BigDecimal;

/**
 * @className PayCallbackCommand
 * @descriptoin 支付回调请求参数
 */
@Data
@ApiModel("支付回调请求参数")
public class PayCallbackCommand {
    /**
     * 渠道标识
     */
    private String appid;
    /**
     * 商户号
     */
    private String merchantNo;
    /**
     * 签名
     */
    private String sign;
    /**
     * 随机字符串
     */
    private String nonceStr;
    /**
     * 状态
     */
    private String status;
    /**
     * 门店交易流水号
     */
    private String transactionNumber;
    /**
     * 支付时间
     */
    private String payTime;
    /**
     * 订单总金额
     */
    private BigDecimal transactionFee;
    /**
     * 优惠金额
     */
    private BigDecimal discountFee;
    /**
     * 实际支付金额
     */
    private BigDecimal realPayFee;
    /**
     * 实际入账金额
     */
    private BigDecimal paidInFee;
    /**
     * 外部订单号
     */
    private String outOrderNumber;
    /**
     * 支付渠道
     */
    private Byte payEntry;
    /**
     * 支付渠道id
     */
    private Integer payChannelId;
    /**
     * 支付渠道name
     */
    private String payChannelName;
}
