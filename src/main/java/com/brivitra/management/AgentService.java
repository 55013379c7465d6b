/*
 * Contract for agent account management, covering condition-based listing, lookup by id, lifecycle
 * changes (enable, disable, edit, password reset), creation and SMS code sending. Most mutators
 * return the AutoAgent record, while add returns nothing.
 */
package com.brivitra.management;

import com.brivitra.management.command.AgentAddCommand;
import com.brivitra.management.command.AgentEditCommand;
import com.brivitra.management.command.AgentResetPasswordCommand;
import com.brivitra.management.dal.condition.AgentListCondition;
import com.brivitra.management.dal.dto.AgentInfoDTO;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dto.AgentListDTO;

public interface AgentService {

    AgentListDTO searchList(AgentListCondition condition);

    AutoAgent get(Long id);

    AutoAgent disable(Long id);

    AutoAgent enable(Long id);

    AutoAgent resetPassword(AgentResetPasswordCommand command);

    void add(AgentAddCommand command);

    AutoAgent edit(AgentEditCommand command);

    /**
     * Returns an AgentInfoDTO view rather than the raw AutoAgent that get returns.
     */
    AgentInfoDTO detail(Long id);

    /**
     * The parameter order is type, then mobile.
     */
    void senSmsCode(String type,String mobile);
}
