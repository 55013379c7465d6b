/*
 * Input for editing a sub-agent: every add field, including the draft-or-submit operation, plus
 * the sub-agent id.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SubAgentEditCommand extends SubAgentAddCommand {
    private Long id;
}
