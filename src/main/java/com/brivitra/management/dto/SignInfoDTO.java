/*
 * Carries one merchant's signing details for a pay channel; the signing data and failure reasons
 * are kept as plain strings.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class SignInfoDTO{

    private String payChannel;

    private String outMerchantNo;

    private String aggMerchantNum;
    /**
     * 签约信息Json
     */
    private String data;

    /**
     * 失败原因List
     */
    private String failReasonList;


    /**
     * 微信签约小程序连接
     */
    private String wxSignUrl;




}
