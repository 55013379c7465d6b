/*
 * Drives the open-application service as the admin of a newly added agent company. The test adds
 * an application, reads it back through the paged list and renames it. It then asks for an SMS
 * code and resets the key, first with a wrong code and then with the right one. Each step checks
 * its result through the same one-page list query.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.constant.OpenApplicationTypeEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.OpenApplicationAddCommand;
import com.brivitra.management.command.OpenApplicationEditCommand;
import com.brivitra.management.command.OpenApplicationListCommand;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.exception.ValidSmsCodeErrorException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class OpenApplicationServiceTest extends OrgTestSupport {

    @Autowired
    private OpenApplicationService openApplicationService;

    @Test
    void aCompanyAddsRenamesAndRekeysItsApplication() {
        // An ISV login must exist before addAgent, which adds the agent as whoever is logged in;
        // loginAs then replaces it with the new agent's admin.
        isvLogin();
        LoginStaffDTO agent = loginAs(addAgent().getName(), MageViewRangeEnum.COMPANY);
        OpenApplicationAddCommand add = new OpenApplicationAddCommand();
        add.setName("shop app");
        add.setTypeEnum(OpenApplicationTypeEnum.COMMON_APP);
        // Keeps the secret returned by add so it can be compared with the listed copy and, later,
        // with the reset key.
        String secret = openApplicationService.add(add).getSecret();
        OpenApplicationListCommand page = new OpenApplicationListCommand();
        page.setPageNO(1);
        page.setPageSize(10);
        // The new company has only this application, so item 0 is the one just added, and the
        // total of 1 confirms it.
        OpenApplicationListDTO app = openApplicationService.list(page).getItems().get(0);
        assertEquals(secret, app.getSecret());
        assertEquals(1, openApplicationService.list(page).getTotal());

        OpenApplicationEditCommand edit = new OpenApplicationEditCommand();
        edit.setId(app.getId());
        edit.setName("till app");
        openApplicationService.edit(edit);
        assertEquals("till app", openApplicationService.list(page).getItems().get(0).getName());

        openApplicationService.senSmsCode();
        // The key follows the layout sms() in OrgTestSupport builds, with the platform suffix
        // written as 0, so it matches only while the admin's platform is 0.
        String key = "CACHE:SMSCODE:open-application:reset-key:" + admin(agent.getCompanyId()).getPhone() + ":0";
        String code = cacheUtils.get(key);
        // Appending "0" gives a code that cannot equal the stored one; the correct code is still
        // accepted on the next line.
        assertThrows(ValidSmsCodeErrorException.class, () -> openApplicationService.resetKey(app.getId(), code + "0"));
        String newSecret = openApplicationService.resetKey(app.getId(), code);
        assertNotEquals(secret, newSecret);
        assertEquals(newSecret, openApplicationService.list(page).getItems().get(0).getSecret());
    }
}
