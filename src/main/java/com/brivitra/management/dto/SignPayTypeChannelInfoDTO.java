package com.brivitra.management.dto;

import lombok.Data;

import java.util.List;

/**
 * 进件信息
 * <pre>{@code
 * {@link SignPayEntryProductDTO} .signPayTypeChannelInfoDTOList
 * }</pre>
 */
@Data
public class SignPayTypeChannelInfoDTO {
    /**
     * 支付类型id
     */
    private Byte payType;
    /**
     * 支付类型名称
     */
    private String payTypeName;
    /**
     * 支付渠道id
     */
    private String payChannel;
    /**
     * 支付渠道名称
     */
    private String payChannelName;
    /**
     * 结算信息
     */
    private SettlementInfo settlementInfo;
    /**
     * 费率
     */
    private List<Rate> rates;

    /**
     * 结算信息
     * <pre>{@code
     * {@link SignPayTypeChannelInfoDTO} . settlementInfo
     * }</pre>
     */
    @Data
    public static class SettlementInfo {
        /**
         * 银行账户名
         */
        private String bankAccountName;
        /**
         * 银行名称
         */
        private String bankName;
        /**
         * 银行卡号
         */
        private String bankCardNumber;
    }

    /**
     * 费率
     * <pre>{@code
     * {@link SignPayTypeChannelInfoDTO} . rates
     * }</pre>
     */
    @Data
    public static class Rate {
        /**
         * label names the rate. value and displayValue are kept as two fields, so the stored
         * figure and the text shown can differ.
         */
        private String label;
        /**
         * Held as a String rather than a number, so this class does no rounding or parsing of
         * rates.
         */
        private String value;
        private String displayValue;
    }

}
