/*
 * Lists the non-admin, non-deleted roles visible to the logged-in staff member and maps them to
 * DTOs that hold only id and name. listBySelf reads the caller from the thread-bound login data
 * and builds one example query. Its company filter always pairs the shared system company with a
 * second company: the caller's own, or, when a merchant names one of its stores, that store's
 * company. It then runs a count and a select on the same example, and the static helpers turn the
 * rows into MageRoleDTOs.
 */
package com.brivitra.security.impl;

import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.dao.AutoMageRoleMapper;
import com.brivitra.magellan.dao.model.AutoMageRole;
import com.brivitra.magellan.dao.model.AutoMageRoleExample;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.RoleService;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.command.RoleListBySelfCommand;
import com.brivitra.security.dto.LoginStaffDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class RoleServiceImpl implements RoleService {

    /**
     * Company id that marks roles shared across companies; listBySelf puts it into every company
     * filter it builds.
     */
    private static final Long SYSTERM_COMPANY_ID = -1L;

    @Autowired
    private AutoMageRoleMapper autoRoleMapper;

    @Autowired
    private AutoStoreMapper autoStoreMapper;

    @Override
    public PageResponse<MageRoleDTO> listBySelf(RoleListBySelfCommand command) {

        // The caller is dereferenced without a null check, so a logged-in staff member must
        // already be bound to the current thread.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Byte systemLevel = loginStaffDTO.getSystemLevel();

        AutoMageRoleExample autoRoleExample = new AutoMageRoleExample();
        // Capacity two fits exactly what either branch adds: this shared id plus one company id.
        List<Long> companyIds = new ArrayList<>(2);
        companyIds.add(SYSTERM_COMPANY_ID);
        AutoMageRoleExample.Criteria criteria = autoRoleExample.createCriteria()
                .andIsAdminEqualTo(MageIsAdminEnum.NO.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        // A merchant-level caller who names a store sees that store's STORE-level roles; any other
        // caller, including a merchant with no store id, sees roles at its own system level and
        // company.
        if(SystemLevelEnum.MERCHANT.value.equals(systemLevel) && null != command.getStoreId()) {
            //客户登陆查询下级门店角色列表
            AutoStore autoStore = autoStoreMapper.selectByPrimaryKey(command.getStoreId());
            // Rejects a missing store or one owned by another merchant: a caller with merchant id
            // 5 asking for a store whose merchant id is 7 gets total 0 and an empty list, and no
            // role query runs.
            if (autoStore == null || !loginStaffDTO.getMerchantId().equals(autoStore.getMerchantId())) {
                return new PageResponse(0L, new ArrayList<MageRoleDTO>());
            }
            companyIds.add(autoStore.getCompanyId());
            criteria.andCompanyIdIn(companyIds)
                    .andSystemLevelEqualTo(SystemLevelEnum.STORE.value);
        } else {
            companyIds.add(loginStaffDTO.getCompanyId());
            criteria.andCompanyIdIn(companyIds)
                    .andSystemLevelEqualTo(systemLevel);
        }

        // Count and select use the same example, so the total and the listed rows go through the
        // same filters.
        long total = autoRoleMapper.countByExample(autoRoleExample);
        List<AutoMageRole> autoRoles = autoRoleMapper.selectByExample(autoRoleExample);

        return new PageResponse(total, toRoleDtos(autoRoles));
    }

    private static List<MageRoleDTO> toRoleDtos(List<AutoMageRole> autoRoles) {

        List<MageRoleDTO> roleDtos = new ArrayList<>();
        // A null or empty result yields a new empty list, never null.
        if (CollectionUtils.isEmpty(autoRoles)) {
            return roleDtos;
        }

        for (AutoMageRole autoRole : autoRoles) {
            roleDtos.add(toRoleDto(autoRole));
        }

        return roleDtos;
    }

    /**
     * Copies only id and name; a null row maps to null, which toRoleDtos would add to the list as
     * a null entry.
     */
    private static MageRoleDTO toRoleDto(AutoMageRole autoRole) {
        if (autoRole == null){
            return null;
        }

        MageRoleDTO roleDTO = new MageRoleDTO();
        roleDTO.setId(autoRole.getId());
        roleDTO.setName(autoRole.getName());

        return roleDTO;
    }

}
