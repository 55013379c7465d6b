package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询平台支付配置 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetPlatformPayConfigRequest extends AggregationBaseRequest {

}
