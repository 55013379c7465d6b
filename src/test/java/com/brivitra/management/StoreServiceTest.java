/*
 * Runs one store through its whole life in StoreService as a merchant logged in with COMPANY view
 * range: add, list, read, edit, disable and enable. Every step after the add works on the id taken
 * from the list, so the add must come first and must be the only store the empty condition finds.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.StoreAddCommand;
import com.brivitra.management.command.StoreEditCommand;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.dto.StoreListDTO;
import com.brivitra.security.dto.LoginStaffDTO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class StoreServiceTest extends OrgTestSupport {

    @Autowired
    private StoreService storeService;

    @Test
    void aMerchantAddsEditsAndDisablesAStore() {
        LoginStaffDTO merchant = merchantLogin(MageViewRangeEnum.COMPANY);
        StoreAddCommand add = fill(new StoreAddCommand());
        // The SMS code is fetched through senSmsCode for the "store:add" scene and the same
        // contact phone the command carries, then set on the command before add is called.
        add.setSmsCode(sms(storeService::senSmsCode, "store:add", add.getContactPhone()));
        storeService.add(add);
        StoreListDTO list = storeService.searchList(new StoreListCondition());
        // A total of exactly 1 is what lets get(0) below be taken as the store just added.
        assertEquals(1, list.getTotal());
        Long id = list.getList().get(0).getId();
        assertEquals(merchant.getMerchantId(), storeService.get(id).getMerchantId());

        StoreEditCommand edit = fill(new StoreEditCommand());
        edit.setId(id);
        // The edit needs its own code for the "store:edit" scene and the edited contact phone; a
        // code for the add scene is not reused.
        edit.setSmsCode(sms(storeService::senSmsCode, "store:edit", edit.getContactPhone()));
        storeService.edit(edit);
        assertEquals(edit.getName(), storeService.detail(id).getName());
        storeService.disable(id);
        // The disabled flag is a byte: 1 after disable, and 0 again after enable, which is read
        // back through detail rather than get.
        assertEquals((byte) 1, storeService.get(id).getIsDisabled());
        storeService.enable(id);
        assertEquals((byte) 0, storeService.detail(id).getIsDisabled());
    }
}
