/*
 * Checks which roles listBySelf offers a merchant-level login, using role rows written directly
 * through the mapper. Company ids come from System.nanoTime(), so they are very unlikely to match
 * other rows, and company + 1 stands for the company of a store the merchant owns. The login is
 * placed on the thread-local by hand and removed after each test.
 */
package com.brivitra.security.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.management.dao.AutoRoleMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.RoleService;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.command.RoleListBySelfCommand;
import com.brivitra.security.dto.LoginStaffDTO;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class RoleServiceImplTest {

    @Autowired private RoleService roleService;
    @Autowired private AutoRoleMapper roleMapper;
    @Autowired private AutoStoreMapper storeMapper;

    @AfterEach
    void clearLogin() {
        StaffThreadLocalUtils.removeLoginStaffDTO();
    }

    /** Roles of the own company and level, or of a store's company for a merchant; no admin role. */
    @Test
    void listsTheRolesAStaffMayAssign() {
        long company = System.nanoTime();
        Long own = role(company, SystemLevelEnum.MERCHANT.value, (byte) 0);
        // A role with company id -1 is expected in the merchant's list next to its own roles.
        Long system = role(-1L, SystemLevelEnum.MERCHANT.value, (byte) 0);
        Long admin = role(company, SystemLevelEnum.MERCHANT.value, (byte) 1);
        Long store = role(company, SystemLevelEnum.STORE.value, (byte) 0);
        // The store belongs to company + 1 and names company as its merchant, and the by-store
        // listing follows this link.
        AutoStore aStore = new AutoStore();
        aStore.setCompanyId(company + 1);
        aStore.setMerchantId(company);
        storeMapper.insertSelective(aStore);
        Long storeRole = role(company + 1, SystemLevelEnum.STORE.value, (byte) 0);

        LoginStaffDTO login = new LoginStaffDTO();
        login.setCompanyId(company);
        login.setMerchantId(company);
        login.setSystemLevel(SystemLevelEnum.MERCHANT.value);
        StaffThreadLocalUtils.setLoginStaffDTO(login);
        // Without a store id, only the non-admin merchant-level roles of the own company or of
        // company -1 are expected. The admin role, the own store-level role and the store
        // company's role are all left out.
        Set<Long> ids = ids(roleService.listBySelf(new RoleListBySelfCommand()));
        assertTrue(ids.containsAll(List.of(own, system)));
        assertFalse(ids.contains(admin) || ids.contains(store) || ids.contains(storeRole));
        RoleListBySelfCommand byStore = new RoleListBySelfCommand();
        byStore.setStoreId(aStore.getId());
        ids = ids(roleService.listBySelf(byStore));
        // With the store id, the list switches to the store's company: its role appears and the
        // own company's roles disappear.
        assertTrue(ids.contains(storeRole));
        assertFalse(ids.contains(own) || ids.contains(store));

        // Changes the merchant id on the object already set as the login. The store still names
        // company as its merchant, so the by-store listing is now expected to return nothing.
        login.setMerchantId(company + 1);
        assertEquals(0L, roleService.listBySelf(byStore).getTotal());
    }

    private Long role(long companyId, Byte systemLevel, Byte isAdmin) {
        AutoRole role = new AutoRole();
        role.setCompanyId(companyId);
        role.setSystemLevel(systemLevel);
        role.setIsAdmin(isAdmin);
        roleMapper.insertSelective(role);
        return role.getId();
    }

    private static Set<Long> ids(PageResponse<MageRoleDTO> page) {
        // A total equal to the item count shows the response was not cut to a page, so the
        // returned set holds every listed role.
        assertEquals(page.getTotal(), page.getItems().size());
        return page.getItems().stream().map(MageRoleDTO::getId).collect(Collectors.toSet());
    }
}
