/*
 * Flat row describing one pay channel's signing state for a merchant, with separate WeChat
 * authorization fields; the status values are raw Byte codes.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class SignListChannelDTO {

    //渠道商户号
    private String channelMerchantNo;
    //支付渠道
    private String payChannel;
    //支付渠道名称
    private String payChannelName;
    //签约状态
    private Byte status;
    //微信签约状态
    private Byte wxAuthStatus;
    //微信子商户号
    private String wxSubMerchantNo;
    //公众号id
    private String attentionAppId;
    //微信签约小程序连接
    private String wxSignUrl;


}
