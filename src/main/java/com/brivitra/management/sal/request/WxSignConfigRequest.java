/*
 * Names the merchant, sub-merchant and attention app id for a Wx sign configuration request.
 */
package com.brivitra.management.sal.request;

import lombok.Data;

@Data
public class WxSignConfigRequest extends AggregationBaseRequest {

    private String outMerchantNo;

    private String subMerchantNo;

    private String attentionAppId;
}
