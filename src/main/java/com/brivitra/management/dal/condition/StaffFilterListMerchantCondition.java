package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class StaffFilterListMerchantCondition extends Page {
    private Byte isDisabled;
    private String name;
    private Long merchantId;
    private Long storeId;
    private Long storeCreator;
}
