/*
 * Applet payment result that adds the pay data and trade number to BaseThirdDTO.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class AppletPayDTO extends BaseThirdDTO {

    //小程序调起微信支付的支付数据
    private String payInfo;
    //交易号
    private String tradeNo;
}
