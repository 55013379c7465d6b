package com.brivitra.management.sal.request;

import lombok.Data;

/**
 * Common fields of the merchant-signing platform requests; RequestUtils.doAggPost fills them.
 */
@Data
public class AggregationBaseRequest {

    private String appid;

    private String nonceStr;

    private String sign;
}
