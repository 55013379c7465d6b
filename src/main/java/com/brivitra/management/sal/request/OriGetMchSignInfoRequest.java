/*
 * Request for a merchant's sign-in info on one pay channel, keyed by outMerchantNo plus payChannel
 * as a string.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 获取商户签到信息 request
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class OriGetMchSignInfoRequest extends AggregationBaseRequest {
    private String outMerchantNo;
    private String payChannel;
}
