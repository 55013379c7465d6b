/*
 * Holds a callback from the open API platform: caller appid, nonce and signature, plus the
 * merchant, amount, trade numbers, pay entry, state and end time.
 */
package com.brivitra.pay.command;

import lombok.Data;

/**
 * The field names keep snake case, so Lombok generates accessors such as getMerchant_no.
 */
@Data
public class OpenApiCallbackCommand {

    /**
     * 开放接口平台生成，用于标识调用者身份
     */
    private String appid;
    /**
     * 随机字符串
     */
    private String nonce_str;
    /**
     * 签名字符串
     */
    private String sign;
    /**
     * 商户在平台的编号
     */
    private String merchant_no;
    /**
     * 金额
     */
    private Integer total_amount;
    /**
     * 商家数据包
     */
    private String attach;
    /**
     * 交易号
     */
    private String trade_no;
    /**
     * 订单交易号
     */
    private String out_trade_no;
    /**
     * 平台支付方式
     */
    private Byte pay_entry;
    /**
     * 交易结果
     */
    private Byte trade_state;
    /**
     * 交易结束时间
     */
    private String end_time;

}
