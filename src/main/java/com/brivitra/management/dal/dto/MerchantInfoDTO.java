/*
 * Merchant detail: the merchant list row plus contact email and sex, the full address, and the
 * names of its agent and sub-agent.
 */
package com.brivitra.management.dal.dto;

import lombok.Data;

@Data
public class MerchantInfoDTO extends MerchantListQueryDTO {
    private String contactEmail;
    private Byte contactSex;
    private String province;
    private String city;
    private String district;
    private String address;
    private String agentName;
    private String subAgentName;
}
