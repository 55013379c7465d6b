package com.brivitra.management.command;

import lombok.Data;

@Data
public class MerchantEditCommand {
    private Long id;
    private String smsCode;
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    private String contacts;
    private Byte contactSex;
    private String contactPhone;
    private String contactEmail;
    private String category;
}
