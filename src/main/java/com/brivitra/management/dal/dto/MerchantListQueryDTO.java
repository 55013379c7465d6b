/*
 * One merchant row in list results: the merchant, company, agent and sub-agent ids, name, contact,
 * category, disabled flag, username, creation time, and the edit and sign flags.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class MerchantListQueryDTO {
    private Long id;
    private Long companyId;
    private Long agentId;
    /**
     * -1 for a merchant directly under its agent.
     */
    private Long subAgentId;
    private String name;
    private String contacts;
    private String contactPhone;
    private String category;
    private Byte isDisabled;
    private String username;
    private Date createTime;
    private Byte isEdit;
    private Byte isSign;
}
