/*
 * Input for editing an agent: the agent id, the company fields and a new service rate.
 */
package com.brivitra.management.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AgentEditCommand extends CompanyCommand {
    private Long id;
    private BigDecimal serviceRate;
}
