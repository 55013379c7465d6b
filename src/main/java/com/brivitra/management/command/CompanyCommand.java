package com.brivitra.management.command;

import lombok.Data;

/**
 * The company fields that the add and edit commands of agents, sub-agents, merchants and stores
 * share, with the SMS code that confirms the contact phone.
 */
@Data
public class CompanyCommand {
    private String smsCode;
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    private String contacts;
    private Byte contactSex;
    private String contactPhone;
}
