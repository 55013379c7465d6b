/*
 * Carries optional filter values for a paged staff list query, with the paging fields inherited
 * from Page.
 */
package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Lombok's generated equals and hashCode skip Page's fields unless callSuper is set.
 */
@Data
public class StaffFilterListBcrmCondition extends Page {
    private Long agentId;
    private Long agentPid;
    private Byte isDisabled;
    private String name;
    private Long merchantId;
    private Long storeId;
    private Long loginAgentId;
    private Long loginAgentAgentId;
    private Long loginStaffId;
    private Byte subAgentSystemLevel;
}
