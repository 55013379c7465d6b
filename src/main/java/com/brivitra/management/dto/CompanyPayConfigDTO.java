/*
 * Data holder pairing pay channel configurations with an aggMerchantNum; Lombok generates the
 * accessors.
 */
package com.brivitra.management.dto;

import lombok.Data;

import java.util.List;

@Data
public class CompanyPayConfigDTO {

    List<PayConfigDTO.PayChannelConfig> payConfigList;

    private String aggMerchantNum;


}
