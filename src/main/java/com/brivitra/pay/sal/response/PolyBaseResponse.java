/*
 * Common response fields shared by subclasses: app and merchant identifiers, a signature, and a
 * random nonce string.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

@Data
public class PolyBaseResponse  {
    private String appid;

    private String merchantNo;

    /**
     * 签名
     */
    private String sign;

    /**
     * 随机字符串
     */
    private String nonceStr;
}
