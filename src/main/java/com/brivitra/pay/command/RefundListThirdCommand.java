/*
 * Lombok-generated accessors carry tradeNo and outTradeNo, plus inherited base fields, for a
 * third-party refund-list query.
 */
package com.brivitra.pay.command;

import lombok.Data;

/**
 * @className RefundListThirdCommand
 * @descriptoin 请求第三方接口查询退款列表请求参数
 */
@Data
public class RefundListThirdCommand extends BaseThirdCommand {
    private String tradeNo;
    private String outTradeNo;

}
