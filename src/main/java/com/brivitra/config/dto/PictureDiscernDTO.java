/*
 * Holds what picture recognition extracts. Which fields are filled depends on the picture type:
 * identity-card fields, the bank card number, or business-licence and company fields.
 */
package com.brivitra.config.dto;

import lombok.Data;

/**
 * 图片识别结果: what the picture's type yields (identity card, bank card or business licence).
 */
@Data
public class PictureDiscernDTO {

    private String name;
    private String ethnic;
    private String address;
    private String idNumber;
    private String sex;
    private String birthday;
    private String certificatesStartTime;
    private String certificatesEndTime;
    /**
     * A Boolean, so besides true and false it can be null when recognition gave no answer.
     */
    private Boolean certificateIsLong;
    private String issuingAuthority;
    private String bankCardNumber;
    /**
     * These dates, like the ones above, are kept as the strings recognition yields and are not
     * parsed.
     */
    private String businessLicenseStartTime;
    private String businessLicenseEndTime;
    private Boolean businessTermIsLong;
    private String companyTaxNo;
    private String companyType;
    private String unifiedCreditCode;
    private String companyName;
    private String establishTime;
    private String companyAddress;
    private String businessScope;
    private String registeredCapital;
    private String legalRepresentative;
    private String businessRegistrationNumber;
    private String taxpayerQualification;
    private String companyStatus;
    private String organizationCode;
    private String industry;
    private String staffSize;
    private String registrationAuthority;
    private String englishName;
    private String operatingPeriod;
    private String numberOfParticipants;
    private String paidInCapital;
}
