/*
 * Lombok data holder carrying one channel's sign-up outcome: a byte result code, merchant numbers,
 * failure message, JSON detail, sign time and an extra URL.
 */
package com.brivitra.management.dto;

import lombok.Data;

import java.util.Date;

@Data
public class SignResultDTO {
    private String payChannel;
    private Byte entryResult;
    private String aggMerchantNum;
    private String channelMerchantNo;
    private String failMsg;
    private String jsonDetail;
    private String subMerchantNo;
    private String attentionAppId;
    private Date signTime;
    private String wxSignUrl;
}
