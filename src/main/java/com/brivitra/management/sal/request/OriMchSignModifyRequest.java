/*
 * Merchant signing change with the same fields as the commit request; equals ignores the inherited
 * signing fields.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class OriMchSignModifyRequest extends AggregationBaseRequest {
    private String outMerchantNo;
    private String payChannel;
    private String data;
}
