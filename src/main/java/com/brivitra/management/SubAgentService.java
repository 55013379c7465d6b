/*
 * Contract for sub-agent accounts, which use the same AutoAgent record as agents. Besides listing,
 * lookup, enable and disable, password reset, add, edit and detail, it has an audit step.
 * submitAudit takes an agent id, and audit takes a command.
 */
package com.brivitra.management;

import com.brivitra.management.command.SubAgentAddCommand;
import com.brivitra.management.command.SubAgentAuditCommand;
import com.brivitra.management.command.SubAgentEditCommand;
import com.brivitra.management.command.SubAgentResetPasswordCommand;
import com.brivitra.management.dal.condition.SubAgentListCondition;
import com.brivitra.management.dal.dto.SubAgentInfoDTO;
import com.brivitra.management.dal.dto.SubAgentListDTO;
import com.brivitra.management.dao.model.AutoAgent;

public interface SubAgentService {

    SubAgentListDTO searchList(SubAgentListCondition condition);

    AutoAgent get(Long id);

    AutoAgent disable(Long id);

    AutoAgent enable(Long id);

    AutoAgent resetPassword(SubAgentResetPasswordCommand command);

    /**
     * 提交审核
     * @param id 代理商Id
     * @return AutoAgent
     */
    AutoAgent submitAudit(Long id);

    /**
     * 审核
     * @param command 审核参数
     * @return AutoAgent
     */
    AutoAgent audit(SubAgentAuditCommand command);

    /**
     * Returns nothing, so the new sub-agent's id is not handed back to the caller.
     */
    void add(SubAgentAddCommand command);

    AutoAgent edit(SubAgentEditCommand command);

    /**
     * Returns a SubAgentInfoDTO view rather than the AutoAgent that get returns.
     */
    SubAgentInfoDTO detail(Long id);

    /**
     * The parameter order is type, then mobile.
     */
    void senSmsCode(String type,String mobile);
}
