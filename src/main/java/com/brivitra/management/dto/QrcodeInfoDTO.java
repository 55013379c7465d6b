/*
 * The details of one QR code: code, name, the merchant, store and staff ids with their names,
 * amount, activated and disabled flags, and creation time.
 */
package com.brivitra.management.dto;

import java.math.BigDecimal;

import java.util.Date;

import lombok.Data;

@Data
public class QrcodeInfoDTO {
    private Long id;
    private String code;
    private String name;
    private Long merchantId;
    private String merchantName;
    private Long storeId;
    private String storeName;
    private Long staffId;
    private String staffName;
    private BigDecimal amount;
    private Byte isActivated;
    private Byte isDisabled;
    private Date createTime;
}
