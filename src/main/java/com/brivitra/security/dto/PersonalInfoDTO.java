/*
 * Flat home-page view that puts together the staff member's own fields, the company's profile and
 * contact person, and the role name. Lombok generates its accessors.
 */
package com.brivitra.security.dto;

import lombok.Data;

/**
 * Home page: the login staff, its company and its role.
 */
@Data
public class PersonalInfoDTO {

    private String staffName;

    private Byte staffSex;

    private String username;

    private String sequenceNum;

    private String companyName;

    private String businessCategory;

    private String province;

    private String city;

    private String district;

    private String address;

    private String contacts;

    private String contactPhone;

    private Byte contactSex;

    private String contactEmail;

    private String openMerchantNum;

    /**
     * Held as text, not as a number.
     */
    private String serviceFee;

    private String roleName;
}
