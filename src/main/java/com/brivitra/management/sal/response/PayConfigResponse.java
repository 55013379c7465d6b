/*
 * Returns the payment methods a merchant has opened, as a list of per-channel configurations plus
 * a separate list of channel ids.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

import java.util.List;

/**
 * 商户开通支付方式返回的信息
 */
@Data
public class PayConfigResponse {

    /**
     * Each element names a channel, pay type and pay entry together with their display names.
     */
    private List<PayChannelConfig> configs;

    /**
     * Integer channel ids kept apart from configs; nothing in this class ties them to the
     * payChannelId values inside each config.
     */
    private List<Integer> payChannelList;

    @Data
    public static class PayChannelConfig{

        /**
         * 支付渠道
         */
        private String payChannel;

        /**
         * 支付方式
         */
        private Byte payType;

        /**
         * 支付方式名称
         */
        private String payTypeName;

        /**
         * 支付入口
         */
        private Byte payEntry;

        /**
         * 支付入口名称
         */
        private String payEntryName;

        /**
         * 渠道ID
         */
        private Integer payChannelId;

        /**
         * 渠道名称
         */
        private String payChannelName;

    }
}
