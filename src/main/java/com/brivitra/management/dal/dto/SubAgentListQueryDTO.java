/*
 * One sub-agent list row: an agent row plus the parent agent's name and the audit notes.
 */
package com.brivitra.management.dal.dto;

import lombok.Data;

@Data
public class SubAgentListQueryDTO extends AgentListQueryDTO {
    /**
     * The parent agent.
     */
    private Long agentId;
    private String agentName;
    private String auditNotes;
}
