/*
 * Holds id, isvId and a MageViewRangeEnum value, all set together through the all-arguments
 * constructor.
 */
package com.brivitra.management.command;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AgentEnableCommand {

    private Long id;
    private Long isvId;
    private MageViewRangeEnum mageViewRangeEnum;
}
