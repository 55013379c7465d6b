/*
 * Request body for a Wx sign audit result; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.brivitra.management.sal.request;

import lombok.Data;

@Data
public class WxSignAuditRequest extends AggregationBaseRequest {

    private String outMerchantNo;

    private Byte auditResult;

    private String possCause;

    private String subMerchantNo;

    private String attentionAppId;
}
