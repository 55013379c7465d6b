/*
 * Request for a merchant's sign-in result on one pay channel; Lombok supplies accessors, equality
 * and toString.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 获取商户签到结果
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class OriGetMchSignResultRequest extends AggregationBaseRequest {
    private String payChannel;
    private String outMerchantNo;
}
