package com.brivitra.management.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Paged through the offset and limit of Page.
 */
@Data
public class MerchantListCondition extends Page {
    private Long isvId;
    private Long agentId;
    /**
     * -1 selects the merchants directly under the agent.
     */
    private Long subAgentId;
    private Long staffId;
}
