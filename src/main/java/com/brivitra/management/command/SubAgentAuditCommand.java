/*
 * An audit decision on the sub-agent with this id, with a reason for a rejection.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SubAgentAuditCommand {
    private Long id;
    /**
     * 1 passes, 2 rejects.
     */
    private Byte status;
    private String rejectReason;
}
