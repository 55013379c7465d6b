/*
 * Request for an Alipay authorisation URL for one merchant, with the callback URL to use; equality
 * ignores inherited fields.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 获取支付宝授权url request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetAliAuthUrlRequest extends AggregationBaseRequest {
    private String outMerchantNo;
    private String callBackUrl;

}
