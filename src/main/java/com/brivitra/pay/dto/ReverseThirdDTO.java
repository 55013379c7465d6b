/*
 * Holds a trade amount and two trade numbers on top of BaseThirdDTO; Lombok generates accessors.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class ReverseThirdDTO extends BaseThirdDTO {

    private Integer tradeAmount;
    private String tradeNo;
    private String outTradeNo;

}
