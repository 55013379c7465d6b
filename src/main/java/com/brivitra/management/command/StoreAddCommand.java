package com.brivitra.management.command;

import lombok.Data;

@Data
public class StoreAddCommand {
    private Long merchantId;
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
