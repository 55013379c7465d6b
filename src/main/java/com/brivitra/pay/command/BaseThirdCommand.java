/*
 * Fields shared by third-party pay calls: caller appid, merchant number, nonce and signature.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class BaseThirdCommand {
    private String appid;
    private String merchantNo;
    private String nonceStr;
    private String sign;
}
