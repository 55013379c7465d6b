package com.brivitra.management.event;

import lombok.Data;

/**
 * The "register the company with UNIPAY" message, sent as JSON.
 */
@Data
public class MerchantCreateToUnipayEvent {
    private Long companyId;
    private Long creator;
}
