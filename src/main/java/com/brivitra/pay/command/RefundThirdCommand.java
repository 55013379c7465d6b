/*
 * A third-party refund that names the trade by both trade numbers and carries its own refund
 * number and an Integer amount.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class RefundThirdCommand extends BaseThirdCommand {
    private String openId;
    private String tradeNo;
    private String outTradeNo;
    private String outRefundNo;
    private Integer refundAmount;
}
