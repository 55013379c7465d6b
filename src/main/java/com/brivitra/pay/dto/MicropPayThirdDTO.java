/*
 * Third-party micropay result: amount, status, trade and outer trade numbers, end time and pay
 * entry, on top of BaseThirdDTO.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class MicropPayThirdDTO extends BaseThirdDTO {

    //交易金额
    private Integer tradeAmount;

    //交易状态
    private Byte tradeStatus;

    //交易流水号
    private String tradeNo;

    //外部支付业务流水号
    private String outTradeNo;

    //交易完成时间
    private String endTime;

    //支付方式
    private Byte payEntry;
}
