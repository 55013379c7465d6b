/*
 * Holds the fields of a unified payment order: description, entry and pay-type codes, amount in
 * yuan, return address, sub-merchant identifiers, payer and client IP. No validation annotations
 * are declared here, so nothing in this class limits these values.
 */
package com.brivitra.pay.sal.request;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class PolyUnifiedPayRequest extends PolyBaseRequest implements Serializable {
    private String body;                //商户订单描述

    /**
     * Entry and pay type are Byte codes whose meanings are not defined in this class.
     */
    private Byte payEntry;             //支付入口

    private String outOrderNumber;      //商户订单号

    private BigDecimal transactionFee;  //交易金额，单位为元

    private String detail;

    private String callbackUrl;        //支付后跳转地址

    private String subAppid;            //子商户appid

    private String subOpenId;           //用户在子商户appid下的唯一标识

    private Byte payType;           //支付方式

    private String payerId;     //付款用户标识

    private String spbillCreateIp;      //用户端ip
}
