/*
 * Pay settings built from a list of per-channel configuration entries plus a list of integer
 * channel ids, with Lombok generating accessors at both levels.
 */
package com.brivitra.management.dto;

import lombok.Data;

import java.util.List;

@Data
public class PayConfigDTO {


    private List<PayChannelConfig> configs;

    private List<Integer> payChannelList;

    /**
     * Static, so entries can be created without an outer PayConfigDTO; CompanyPayConfigDTO reuses
     * this type.
     */
    @Data
    public static class PayChannelConfig{

        private String payChannel;

        private Byte payType;

        private String payTypeName;

        private Byte payEntry;

        private String payEntryName;

        private Integer payChannelId;

        private String payChannelName;

    }



}
