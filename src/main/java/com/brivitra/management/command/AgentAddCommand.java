/*
 * Input for creating an agent: the shared company fields plus a login username and service rate.
 */
package com.brivitra.management.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AgentAddCommand extends CompanyCommand {
    private String username;
    private BigDecimal serviceRate;
}
