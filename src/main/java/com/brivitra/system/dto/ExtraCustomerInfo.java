package com.brivitra.system.dto;

import lombok.Data;

/**
 * What the customer-service chat is told about the staff member and the company.
 */
@Data
public class ExtraCustomerInfo {

    private String higherCompany;
    private String level;
    private String companyName;
    private String username;
    private String contactPhone;
    private String contacts;
    private String createTime;
    private String hostName;
}
