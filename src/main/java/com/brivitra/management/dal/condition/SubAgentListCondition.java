package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class SubAgentListCondition extends Page {
    private Long isvId;
    private Long agentId;
    private Long staffId;
}
