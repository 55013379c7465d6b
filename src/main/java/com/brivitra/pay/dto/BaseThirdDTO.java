/*
 * Common reply fields of a third-party call: the signed envelope, merchant and payer, plus a
 * result code and error text.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class BaseThirdDTO {
    private String appid;
    private String nonceStr;
    private String sign;
    private String merchantNo;
    private String openId;
    private String code;
    private String errMsg;
}
