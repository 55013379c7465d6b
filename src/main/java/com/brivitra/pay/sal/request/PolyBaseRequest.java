/*
 * Holds the app ID, merchant number, signature and nonce string that Poly requests such as the
 * close request inherit.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class PolyBaseRequest {
    private String appid;
    private String merchantNo;
    private String sign;
    private String nonceStr;
}
