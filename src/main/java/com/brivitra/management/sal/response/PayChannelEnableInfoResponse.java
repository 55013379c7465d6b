/*
 * Describes one enabled payment channel for a merchant: the pay type and pay entry with their
 * display names, the channel's id, name and code, the settlement bank account, and a list of named
 * rates.
 */
package com.brivitra.management.sal.response;

import lombok.Data;

import java.util.List;

@Data
public class PayChannelEnableInfoResponse {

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

    /**
     * 支付渠道
     */
    private String payChannel;

    /**
     * 开户名
     */
    private String accountName;

    /**
     * 开户行
     */
    private String bankName;

    /**
     * 银行卡号
     */
    private String bankNo;

    /**
     * 渠道费率
     */
    private List<Rate> rates;

    /**
     * Each rate pairs a display name with a value kept as a String, so this type enforces no
     * numeric format or scale.
     */
    @Data
    public static class Rate {

        /**
         * 费率名称
         */
        private String rateName;

        /**
         * 费率
         */
        private String value;
    }


}
