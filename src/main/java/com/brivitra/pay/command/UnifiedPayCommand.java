/*
 * Mutable request bean for a unified payment call: amount, order number, signature, payer
 * identifiers and byte-coded entry and type. Lombok's @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class UnifiedPayCommand {

    private String appid;
    private String sign;
    private String merchantNo;
    private Integer totalAmount;
    private String body;
    private String detail;
    private String attach;
    private String nonceStr;
    private String outTradeNo;
    private String version;
    private String returnUrl;
    private String openId;

    private String subAppid;
    private String subOpenId;


    //支付方式
    private Byte payEntry;
    //支付类型
    private Byte payType;

    private String payerId;

    private String spbillCreateIp;

}
