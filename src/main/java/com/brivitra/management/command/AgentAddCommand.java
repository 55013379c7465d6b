package com.brivitra.management.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AgentAddCommand {
    private String username;
    private String smsCode;
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    private String contacts;
    private Byte contactSex;
    private String contactPhone;
    private BigDecimal serviceRate;
}
