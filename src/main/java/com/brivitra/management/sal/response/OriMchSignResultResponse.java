/*
 * Holds the result of a channel merchant signing and onboarding request as a plain Lombok data
 * holder: channel identifiers, outcome code, failure message, raw detail text, completion time and
 * a WeChat signing link.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

import java.util.Date;

@Data
public class OriMchSignResultResponse {

    /**
     * 渠道
     */
    private String payChannel;

    /**
     * 签约入驻结果
     */
    private Byte entryResult;

    /**
     * 渠道商户号
     */
    private String channelMchId;

    /**
     * 入网签约号
     */
    private String channelMerchantNo;

    /**
     * 失败原因
     */
    private String failMsg;

    /**
     * 入网签约内容
     */
    private String jsonDetail;

    /**
     * 渠道特约商户号
     */
    private String subMerchantNo;

    /**
     * 关注公众号appId
     */
    private String attentionAppId;

    /**
     * 签约完成时间
     */
    private Date signTime;

    /**
     * 微信签约链接
     */
    private String wxSignUrl;
}
