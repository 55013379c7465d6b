/*
 * Sign info for one merchant on a pay channel; data and failReasonList are kept as plain strings,
 * not parsed.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

@Data
public class OriMchSignInfoResponse {

    private String payChannel;

    private String outMerchantNo;

    private String channelMchId;

    private String data;

    private String failReasonList;

    private String wxSignUrl;
}
