package com.brivitra.pay.command;

import lombok.Data;

/**
 * @className ReverseThirdCommand
 * @descriptoin 请求第三方接口撤销当前支付单请求参数
 */
@Data
public class ReverseThirdCommand extends BaseThirdCommand {
    /**
     * @descriptoin 第三方订单号
     */
    private String tradeNo;
    /**
     * @descriptoin 外部订单号
     */
    private String outTradeNo;

}
