/*
 * Request to create a merchant; it extends UnipayBaseRequest rather than AggregationBaseRequest,
 * and equality skips inherited fields.
 */
package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 创建商户 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class MerchantCreateRequest extends UnipayBaseRequest {
    private String cjAppid;
    private String cjAppsecret;
    private String cjMchno;
    private String domain;
    private Integer platformType;
}
