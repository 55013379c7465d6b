/*
 * The barcode payment as a third party sends it, with its own trade number and an Integer
 * totalAmount instead of a BigDecimal.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class MicroPayThirdCommand extends BaseThirdCommand {
    private String openId;
    private String outTradeNo;
    private Integer totalAmount;
    private String authCode;
    private String body;
    private String detail;
    private String attach;
}
