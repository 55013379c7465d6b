/*
 * Lombok data holder wrapping a list of pay channels, each an id and a name.
 */
package com.brivitra.management.dto;

import lombok.Data;

import java.util.List;

/**
 * 有效的支付渠道
 */
@Data
public class ValidPayChannelDTO {
    private List<PayChannel> items;

    @Data
    public static class PayChannel{
        /**
         * This is an Integer, while the sign-up DTOs hold the channel id as a String.
         */
        private Integer payChannelId;
        private String payChannelName;
    }

}
