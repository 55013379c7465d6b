/*
 * Holds an isvId, id and view range; the all-args constructor takes them in declared order.
 */
package com.brivitra.management.dal.condition;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AgentInfoCondition {

    private Long isvId;
    private Long id;
    private MageViewRangeEnum mageViewRangeEnum;
}
