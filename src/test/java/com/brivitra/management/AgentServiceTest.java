/*
 * Drives AgentService as a logged-in ISV through the agent life cycle: add, list, detail, edit
 * with an SMS code, disable and enable, and password reset. It checks the side rows each step
 * writes along the way. OrgTestSupport helpers log in, add a filled agent, fill commands and
 * obtain SMS codes. The second test checks that add rejects a taken username and a wrong SMS code
 * without writing a row.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.management.command.AgentAddCommand;
import com.brivitra.management.command.AgentEditCommand;
import com.brivitra.management.command.AgentResetPasswordCommand;
import com.brivitra.management.dal.condition.AgentListCondition;
import com.brivitra.management.dal.dto.AgentInfoDTO;
import com.brivitra.management.dao.AutoAgentServiceFeeLogMapper;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLogExample;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dto.AgentListDTO;
import com.brivitra.management.exception.AgentIsDisableStatusException;
import com.brivitra.management.exception.AgentUsernameExitException;
import com.brivitra.util.exception.ValidSmsCodeErrorException;

import java.math.BigDecimal;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class AgentServiceTest extends OrgTestSupport {

    /**
     * Used only to count the fee-log and open-application rows that add and edit write.
     */
    @Autowired
    private AutoAgentServiceFeeLogMapper feeLogMapper;
    @Autowired
    private AutoOpenApplicationMapper openApplicationMapper;

    @Test
    void anOperatorAddsEditsDisablesAndResetsAnAgent() {
        isvLogin();
        AgentAddCommand added = addAgent();
        AgentListDTO list = agentService.searchList(new AgentListCondition());
        // Exactly one row, so the list sees only the agent this test added.
        assertEquals(1, list.getTotal());
        Long id = list.getList().get(0).getId();
        AgentInfoDTO detail = agentService.detail(id);
        assertEquals(added.getUsername(), detail.getUsername());
        assertEquals((byte) 1, detail.getStatus());
        AutoStaff admin = admin(detail.getCompanyId());
        // Adding an agent also creates its company's admin staff, with a password set.
        assertNotEquals("", admin.getPassword());
        AutoOpenApplicationExample saas = new AutoOpenApplicationExample();
        saas.createCriteria().andCompanyIdEqualTo(detail.getCompanyId()).andTypeEqualTo((byte) 0);
        // One open-application row of type 0 is written for the new company.
        assertEquals(1, openApplicationMapper.countByExample(saas));

        AgentEditCommand edit = fill(new AgentEditCommand());
        edit.setId(id);
        edit.setServiceRate(new BigDecimal("0.0050"));
        // The code is requested through senSmsCode for the scene key and the edit's contact phone,
        // and edit needs it to be right.
        edit.setSmsCode(sms(agentService::senSmsCode, "agent:edit", edit.getContactPhone()));
        agentService.edit(edit);
        assertEquals(edit.getName(), agentService.detail(id).getName());
        // compareTo ignores scale, so 0.0050 matches however many decimals are stored.
        assertEquals(0, new BigDecimal("0.0050").compareTo(agentService.get(id).getServiceRate()));
        AutoAgentServiceFeeLogExample feeLogs = new AutoAgentServiceFeeLogExample();
        feeLogs.createCriteria().andAgentIdEqualTo(id).andServiceFeeEqualTo(new BigDecimal("0.0050"));
        // A rate change logs one fee row carrying the new rate.
        assertEquals(1, feeLogMapper.countByExample(feeLogs));

        agentService.disable(id);
        assertEquals((byte) 1, agentService.get(id).getIsDisabled());
        // Disabling an agent that is already disabled throws instead of doing nothing.
        assertThrows(AgentIsDisableStatusException.class, () -> agentService.disable(id));
        agentService.enable(id);
        assertEquals((byte) 0, agentService.get(id).getIsDisabled());

        AgentResetPasswordCommand reset = new AgentResetPasswordCommand();
        reset.setId(id);
        reset.setPassword("a12345");
        agentService.resetPassword(reset);
        // The reset password is stored on the admin staff as its MD5 hex digest.
        assertEquals(DigestUtils.md5Hex("a12345"), admin(detail.getCompanyId()).getPassword());
    }

    @Test
    void addRejectsATakenUsernameAndAWrongSmsCode() {
        isvLogin();
        AgentAddCommand taken = fill(new AgentAddCommand());
        taken.setUsername(addAgent().getUsername());
        taken.setSmsCode(sms(agentService::senSmsCode, "agent:add", taken.getContactPhone()));
        // A valid SMS code does not get a taken username through.
        assertThrows(AgentUsernameExitException.class, () -> agentService.add(taken));

        AgentAddCommand wrong = fill(new AgentAddCommand());
        // Appending a digit makes the code one character longer, so it can never match.
        wrong.setSmsCode(sms(agentService::senSmsCode, "agent:add", wrong.getContactPhone()) + "0");
        assertThrows(ValidSmsCodeErrorException.class, () -> agentService.add(wrong));
        // Only the agent from addAgent exists, so neither rejected add wrote a row.
        assertEquals(1, agentService.searchList(new AgentListCondition()).getTotal());
    }
}
