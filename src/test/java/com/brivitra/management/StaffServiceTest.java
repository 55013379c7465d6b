/*
 * Tests StaffService through agent and merchant logins: adding, editing, disabling and setting
 * passwords, placing staff in a store, and refusals. addStaff gives each new staff member a new
 * non-admin role of the given level, a unique username and a phone, plus an SMS code read back
 * from the cache. Search results are checked under the COMPANY range first and then counted under
 * COMPANY_ALL.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.StaffAddCommand;
import com.brivitra.management.command.StaffEditCommand;
import com.brivitra.management.command.StoreAddCommand;
import com.brivitra.management.dal.condition.StaffFilterListBcrmCondition;
import com.brivitra.management.dal.condition.StaffFilterListMerchantCondition;
import com.brivitra.management.dal.condition.StaffListBcrmCondition;
import com.brivitra.management.dal.condition.StaffListMerchantCondition;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.exception.StaffDisabledException;
import com.brivitra.management.exception.StaffIllegalAccessException;
import com.brivitra.management.exception.StaffSamePlatformUsernameException;
import com.brivitra.security.dto.LoginStaffDTO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class StaffServiceTest extends OrgTestSupport {

    @Autowired
    private StaffService staffService;
    @Autowired
    private StoreService storeService;

    /**
     * The new staff member goes to the company of whoever is logged in.
     */
    private StaffAddCommand addStaff(Byte level, Long storeId) {
        StaffAddCommand add = new StaffAddCommand();
        add.setRoleId(role(level, (byte) 0).getId());
        add.setUsername("s" + System.nanoTime());
        add.setName("Wang");
        add.setSex((byte) 0);
        add.setPhone(phone());
        add.setStoreId(storeId);
        add.setSmsCode(sms(staffService::senSmsCode, "staff:add", add.getPhone()));
        staffService.add(add);
        return add;
    }

    @Test
    void anAgentManagesItsStaff() {
        isvLogin();
        LoginStaffDTO agent = loginAs(addAgent().getName(), MageViewRangeEnum.COMPANY);
        StaffAddCommand added = addStaff((byte) 11, null);
        // The agent company has only the admin and this staff member, and item 0 is taken as the
        // new one.
        Long id = staffService.searchList(new StaffListBcrmCondition()).getItems().get(0).getId();
        assertEquals(added.getRoleId(), staffService.info(id).getRoleId());

        StaffEditCommand edit = new StaffEditCommand();
        edit.setId(id);
        edit.setName("Zhao");
        // Phone and role are sent unchanged, so only the name differs.
        edit.setPhone(added.getPhone());
        edit.setRoleId(added.getRoleId());
        staffService.edit(edit);
        assertEquals("Zhao", staffService.get(id).getName());
        staffService.updateIsDisabled(id, IsDisabledEnum.YES);
        // A disabled staff member's password cannot be set; after re-enabling it can.
        assertThrows(StaffDisabledException.class, () -> staffService.updatePassword(id, "d12345"));
        staffService.updateIsDisabled(id, IsDisabledEnum.NO);
        staffService.updatePassword(id, "d12345");
        // The password is stored as the MD5 hex of the plain text.
        assertEquals(DigestUtils.md5Hex("d12345"), autoStaffMapper.selectByPrimaryKey(id).getPassword());

        login(agent, MageViewRangeEnum.COMPANY_ALL);
        // Under COMPANY_ALL the filter list counts two: the admin and the added staff member.
        assertEquals(2, staffService.searchFilterList(new StaffFilterListBcrmCondition()).getTotal());
    }

    @Test
    void aMerchantPutsStaffInItsStore() {
        merchantLogin(MageViewRangeEnum.COMPANY_ALL);
        StoreAddCommand store = fill(new StoreAddCommand());
        store.setSmsCode(sms(storeService::senSmsCode, "store:add", store.getContactPhone()));
        storeService.add(store);
        Long storeId = storeService.searchList(new StoreListCondition()).getList().get(0).getId();
        addStaff((byte) 21, storeId);
        assertEquals(storeId, staffService.searchList(new StaffListMerchantCondition()).getItems().get(0).getStoreId());
        // The merchant company holds its admin and the store staff member, so the count is 2.
        assertEquals(2, staffService.searchFilterList(new StaffFilterListMerchantCondition()).getTotal());
        merchantLogin(MageViewRangeEnum.COMPANY_ALL);
        // A second merchant cannot place staff in the first merchant's store.
        assertThrows(StaffIllegalAccessException.class, () -> addStaff((byte) 21, storeId));
    }

    @Test
    void theAdminAndTakenUsernamesAreRefused() {
        isvLogin();
        LoginStaffDTO agent = loginAs(addAgent().getName(), MageViewRangeEnum.COMPANY);
        StaffEditCommand edit = new StaffEditCommand();
        edit.setId(agent.getStaffId());
        // Editing the company admin is refused.
        assertThrows(StaffIllegalAccessException.class, () -> staffService.edit(edit));
        StaffAddCommand taken = new StaffAddCommand();
        taken.setRoleId(role((byte) 11, (byte) 0).getId());
        taken.setUsername(autoStaffMapper.selectByPrimaryKey(agent.getStaffId()).getUsername());
        // The command carries no SMS code or phone; the expected failure is the username already
        // held by the admin on that platform.
        assertThrows(StaffSamePlatformUsernameException.class, () -> staffService.add(taken));
    }
}
