/*
 * A third-party QR-code payment with its own trade number, an Integer total, description fields, a
 * return URL and the payer's openId.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class QrcodepayCommand extends BaseThirdCommand {
    private String version;
    private String outTradeNo;
    private Integer totalAmount;
    private String body;
    private String detail;
    private String attach;
    private String returnUrl;
    private String openId;
}
