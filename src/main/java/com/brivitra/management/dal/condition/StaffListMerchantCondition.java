package com.brivitra.management.dal.condition;

import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class StaffListMerchantCondition extends StaffListBcrmCondition {
    private Long storeMerchantId;
    private Long storeCreator;
}
