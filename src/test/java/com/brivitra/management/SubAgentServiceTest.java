/*
 * Takes one sub-agent from draft to approval and then through edit, disable, enable and password
 * reset, switching the logged-in staff between an ISV and an agent. The agent logs in after the
 * ISV, so the draft belongs to the agent. The flow fixes an order of status changes: a draft reads
 * -1, the first submitAudit is accepted and a second one throws StatusErrorException. An audit by
 * the agent throws SubAgentIllegalAccessException, while the same command under the ISV with
 * COMPANY_ALL sets status 1. Approval leaves the sub-agent's company with an admin whose password
 * is set, and a later reset stores the MD5 hex of the new password.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.SubAgentAddCommand;
import com.brivitra.management.command.SubAgentAuditCommand;
import com.brivitra.management.command.SubAgentEditCommand;
import com.brivitra.management.command.SubAgentResetPasswordCommand;
import com.brivitra.management.dal.condition.SubAgentListCondition;
import com.brivitra.management.dal.dto.SubAgentInfoDTO;
import com.brivitra.management.dal.dto.SubAgentListDTO;
import com.brivitra.management.exception.StatusErrorException;
import com.brivitra.management.exception.SubAgentIllegalAccessException;
import com.brivitra.security.dto.LoginStaffDTO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SubAgentServiceTest extends OrgTestSupport {

    @Autowired
    private SubAgentService subAgentService;

    @Test
    void anAgentDraftsAndSubmitsASubAgentThatTheOperatorAudits() {
        // The ISV's login is kept so the audit can later run under it without logging in anew.
        LoginStaffDTO isv = isvLogin();
        String agentName = addAgent().getName();
        LoginStaffDTO agent = loginAs(agentName, MageViewRangeEnum.COMPANY);
        SubAgentAddCommand add = fill(new SubAgentAddCommand());
        // Operation 0 saves the sub-agent without submitting it, which is why its status reads -1
        // at the check below.
        add.setOperation((byte) 0);
        add.setSmsCode(sms(subAgentService::senSmsCode, "sub-agent:add", add.getContactPhone()));
        subAgentService.add(add);
        SubAgentListDTO list = subAgentService.searchList(new SubAgentListCondition());
        assertEquals(1, list.getTotal());
        Long id = list.getList().get(0).getId();
        assertEquals((byte) -1, subAgentService.get(id).getStatus());

        // Submitting moves the draft out of status -1, so repeating the call on the same id is
        // refused with StatusErrorException.
        subAgentService.submitAudit(id);
        assertThrows(StatusErrorException.class, () -> subAgentService.submitAudit(id));
        SubAgentAuditCommand audit = new SubAgentAuditCommand();
        audit.setId(id);
        audit.setStatus((byte) 1);
        // The agent that drafted the sub-agent is not allowed to audit it; the identical command
        // succeeds only after the switch to the ISV.
        assertThrows(SubAgentIllegalAccessException.class, () -> subAgentService.audit(audit));
        login(isv, MageViewRangeEnum.COMPANY_ALL);
        subAgentService.audit(audit);
        assertEquals((byte) 1, subAgentService.get(id).getStatus());
        SubAgentInfoDTO detail = subAgentService.detail(id);
        assertEquals(agentName, detail.getAgentName());
        // Approval has to leave the company's admin with a password that is not empty; the exact
        // value is not checked here.
        assertNotEquals("", admin(detail.getCompanyId()).getPassword());

        // The agent logs back in with COMPANY view range before the edit, and the remaining calls
        // run as that agent.
        login(agent, MageViewRangeEnum.COMPANY);
        SubAgentEditCommand edit = fill(new SubAgentEditCommand());
        edit.setId(id);
        // Operation 0 is set on the edit as it was on the add, with a fresh code for the
        // "sub-agent:edit" scene.
        edit.setOperation((byte) 0);
        edit.setSmsCode(sms(subAgentService::senSmsCode, "sub-agent:edit", edit.getContactPhone()));
        subAgentService.edit(edit);
        assertEquals(edit.getName(), subAgentService.detail(id).getName());
        subAgentService.disable(id);
        assertEquals((byte) 1, subAgentService.get(id).getIsDisabled());
        subAgentService.enable(id);
        SubAgentResetPasswordCommand reset = new SubAgentResetPasswordCommand();
        reset.setId(id);
        reset.setPassword("b12345");
        subAgentService.resetPassword(reset);
        // The stored password is the MD5 hex digest of the plain text that was sent. The detail
        // read before the edit still gives the right company id, because edit keeps the same
        // record.
        assertEquals(DigestUtils.md5Hex("b12345"), admin(detail.getCompanyId()).getPassword());
    }
}
