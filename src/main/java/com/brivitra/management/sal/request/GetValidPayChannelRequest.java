/*
 * Request to look up the valid pay channels of the merchant named by outMerchantNo.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 获取有效支付渠道 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetValidPayChannelRequest extends AggregationBaseRequest {

    private String outMerchantNo;

}
