/*
 * Filters the device list by merchant, store or staff, paged through Page.
 */
package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

@Data
public class DeviceListCondition extends Page {
    private Long merchantId;
    private Long storeId;
    private Long staffId;
}
