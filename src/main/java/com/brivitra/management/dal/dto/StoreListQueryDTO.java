/*
 * One store row in list results: store, company and merchant ids, merchant name, store name,
 * contact, disabled flag and creation time.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class StoreListQueryDTO {
    private Long id;
    private Long companyId;
    private Long merchantId;
    private String merchantName;
    private String name;
    private String contacts;
    private String contactPhone;
    private Byte isDisabled;
    private Date createTime;
}
