package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class StaffListBcrmCondition extends Page {
    private Long id;
    private Long companyId;
    private Byte isAdmin;
    private Byte isDeleted;
}
