/*
 * One QR code row in list results: code, name, store and staff ids with their names, amount,
 * disabled flag, creation time, the enabled and disabled integers, and the audio binding flag.
 */
package com.brivitra.management.dal.dto;

import java.math.BigDecimal;

import java.util.Date;

import lombok.Data;

@Data
public class QrcodeListQueryDTO {
    private Long id;
    private String code;
    private String name;
    private Long storeId;
    private String storeName;
    private Long staffId;
    private String staffName;
    private BigDecimal amount;
    private Byte isDisabled;
    private Date createTime;
    private Integer enabled;
    private Integer disabled;
    private Byte audioIsBind;
}
