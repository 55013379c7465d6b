/*
 * Store detail: the store list row plus the contact's sex and the full address.
 */
package com.brivitra.management.dal.dto;

import lombok.Data;

@Data
public class StoreInfoDTO extends StoreListQueryDTO {
    private Byte contactSex;
    private String province;
    private String city;
    private String district;
    private String address;
}
