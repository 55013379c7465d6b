/*
 * Carries a company id with a list of PayConfig entries, where each entry pairs a payType and
 * payEntry code with a payChannelId.
 */
package com.brivitra.management.command;

import lombok.Data;

import java.util.List;

/**
 * 支付配置设置
 */
@Data
public class PayConfigSetCommand {

    /**
     * 企业Id
     */
    private Long companyId;
    /**
     * 支付配置
     */
    private List<PayConfig> configs;

    @Data
    public static class PayConfig{
        /**
         * 支付类型
         */
        private Byte payType;
        /**
         * 支付入口
         */
        private Byte payEntry;
        /**
         * 支付通道Id
         */
        private Integer payChannelId;
    }
}
