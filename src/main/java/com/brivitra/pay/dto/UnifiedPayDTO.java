/*
 * Adds pay info and a trade number to BaseThirdDTO; Lombok generates accessors.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class UnifiedPayDTO extends BaseThirdDTO {

    private String payInfo;
    private String tradeNo;

}
