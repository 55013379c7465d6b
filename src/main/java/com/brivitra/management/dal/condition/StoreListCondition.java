package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class StoreListCondition extends Page {
    private Long id;
    private Long merchantId;
    private Long staffId;
}
