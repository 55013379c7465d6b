/*
 * Filters the QR code list by activation flag, creator, merchant and store, paged through Page.
 */
package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

@Data
public class QrcodeListCondition extends Page {
    private Byte activated;
    private Long creator;
    private Long merchantId;
    private Long storeId;
}
