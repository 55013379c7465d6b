package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询公司支付配置 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetCompanyPayConfigRequest extends AggregationBaseRequest {

    /**
     * 公司号
     */
    private String outMerchantNo;
}
