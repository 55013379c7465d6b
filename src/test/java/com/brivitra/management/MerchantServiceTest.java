/*
 * Walks an agent through MerchantService. An ISV adds an agent, and the test logs in as that agent
 * to add a merchant, read it back and edit it with an SMS code. Disable, enable and password reset
 * then run under the COMPANY view range.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.MerchantAddCommand;
import com.brivitra.management.command.MerchantEditCommand;
import com.brivitra.management.command.MerchantResetPasswordCommand;
import com.brivitra.management.dal.condition.MerchantListCondition;
import com.brivitra.management.dal.dto.MerchantInfoDTO;
import com.brivitra.management.dto.MerchantListDTO;
import com.brivitra.management.exception.MerchantIsDisableStatusException;
import com.brivitra.security.dto.LoginStaffDTO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;

class MerchantServiceTest extends OrgTestSupport {

    @Test
    void anAgentAddsEditsDisablesAndResetsAMerchant() {
        isvLogin();
        String agentName = addAgent().getName();
        LoginStaffDTO agent = loginAs(agentName, MageViewRangeEnum.COMPANY_ALL);
        // The service reports the same login staff that the test set.
        assertEquals(agent, merchantService.getLoginStaffInfo());
        MerchantAddCommand added = addMerchant();
        MerchantListDTO list = merchantService.list(new MerchantListCondition());
        assertEquals(1, list.getTotal());
        Long id = list.getList().get(0).getId();
        MerchantInfoDTO detail = merchantService.detail(id);
        assertEquals(added.getUsername(), detail.getUsername());
        assertEquals(agentName, detail.getAgentName());
        assertEquals((byte) 1, detail.getIsEdit());
        // A merchant added by the agent itself is editable and has -1 as its sub-agent id.
        assertEquals(-1L, detail.getSubAgentId());

        MerchantEditCommand edit = fill(new MerchantEditCommand());
        edit.setId(id);
        edit.setSmsCode(sms(merchantService::senSmsCode, "merchant:edit", edit.getContactPhone()));
        merchantService.edit(edit);
        // The edit's contact phone is copied onto the merchant's admin staff.
        assertEquals(edit.getContactPhone(), admin(detail.getCompanyId()).getPhone());
        assertEquals(edit.getName(), merchantService.detail(id).getName());

        // The remaining steps run as the same agent, now with the COMPANY view range.
        login(agent, MageViewRangeEnum.COMPANY);
        merchantService.disable(id);
        assertEquals((byte) 1, merchantService.get(id).getIsDisabled());
        // Disabling a merchant that is already disabled throws.
        assertThrows(MerchantIsDisableStatusException.class, () -> merchantService.disable(id));
        merchantService.enable(id);
        MerchantResetPasswordCommand reset = new MerchantResetPasswordCommand();
        reset.setId(id);
        reset.setPassword("c12345");
        merchantService.resetPassword(reset);
        // The admin staff stores the new password as its MD5 hex digest.
        assertEquals(DigestUtils.md5Hex("c12345"), admin(detail.getCompanyId()).getPassword());
    }
}
