/*
 * Holds a merchant's id, name, account and disabled flag, with Lombok-generated accessors.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

@Data
public class MerchantInfoListDTO {

    private Long merchantId;

    private Byte isDisabled;

    private String merchantName;

    private String merchantAccount;

}
