/*
 * Request carrying a merchant's list of pay configurations; Lombok generates accessors, and
 * equality ignores fields inherited from AggregationBaseRequest.
 */
package com.brivitra.management.sal.request;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 商户支付配置 request
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class ConfigMerchantPayRequest extends AggregationBaseRequest {

    private String outMerchantNo;
    private List<PayConfig> configs;

    /**
     * Each entry ties a pay type and pay entry to one channel id.
     */
    @Data
    @ToString
    public static class PayConfig {
        private Byte payType;
        private Byte payEntry;
        private Integer payChannelId;
    }
}
