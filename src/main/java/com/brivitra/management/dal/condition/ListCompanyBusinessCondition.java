/*
 * openMerchantNumIsBlank is primitive, so it defaults to false when unset.
 */
package com.brivitra.management.dal.condition;

import lombok.Data;

@Data
public class ListCompanyBusinessCondition {
    private Byte systemLevel;
    private boolean openMerchantNumIsBlank;
    private Long companyId;
}
