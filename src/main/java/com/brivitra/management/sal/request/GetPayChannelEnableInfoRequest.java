package com.brivitra.management.sal.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询可用支付方式 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class GetPayChannelEnableInfoRequest extends AggregationBaseRequest {

    /**
     * 公司号
     */
    private String outMerchantNo;

}
