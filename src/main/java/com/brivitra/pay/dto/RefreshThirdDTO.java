/*
 * Lombok bean for a refreshed trade's state as the third party reports it. The generated equals
 * and hashCode compare only the fields declared here, not those inherited from BaseThirdDTO.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class RefreshThirdDTO extends BaseThirdDTO {
    private String body;
    private String detail;
    private String attach;
    private Byte tradeStatus;
    private Byte tradeRefundStatus;
    private Integer tradeAmount;
    private String tradeNo;
    private String outTradeNo;
    private Byte payEntry;
    private String endTime;
}
