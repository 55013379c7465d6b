package com.brivitra.management.command;

import lombok.Data;

@Data
public class SubAgentAddCommand extends AgentAddCommand {
    /**
     * 0 saves a draft, 1 submits it for audit.
     */
    private Byte operation;
}
