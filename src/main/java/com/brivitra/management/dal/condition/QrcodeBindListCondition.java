/*
 * A paged list filter on a single id, using the paging of Page.
 */
package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

@Data
public class QrcodeBindListCondition extends Page {
    private Long id;
}
