/*
 * Looks up role rows through the generated mapper and its example criteria, and maps each row to a
 * DTO that keeps only the id, name and display name.
 */
package com.brivitra.magellan.service;

import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.dao.AutoMageRoleMapper;
import com.brivitra.magellan.dao.model.AutoMageRole;
import com.brivitra.magellan.dao.model.AutoMageRoleExample;
import com.brivitra.magellan.service.dto.MageRoleDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the roles of the role table.
 */
@Service
public class MageRoleService {

    /**
     * This is the soft-delete flag value for live rows, and only get filters on it.
     */
    private static final Byte NOT_DELETED = 0;

    @Autowired
    private AutoMageRoleMapper autoMageRoleMapper;

    /**
     * The live roles of a system level that are, or are not, its admin roles, oldest first.
     */
    public List<MageRoleDTO> get(Byte systemLevel, MageIsAdminEnum isAdmin) {
        AutoMageRoleExample example = new AutoMageRoleExample();
        // All three conditions sit in one criteria, so a row must match every one of them.
        example.createCriteria().andSystemLevelEqualTo(systemLevel).andIsAdminEqualTo(isAdmin.value)
                .andIsDeletedEqualTo(NOT_DELETED);
        // Rows come back sorted by ascending id.
        example.setOrderByClause("id");
        // If nothing matches, the result is an empty list, not null.
        return autoMageRoleMapper.selectByExample(example).stream().map(MageRoleService::toDto).collect(Collectors.toList());
    }

    /**
     * The role with this id, or null.
     */
    public MageRoleDTO getById(Long id) {
        AutoMageRoleExample example = new AutoMageRoleExample();
        // Unlike get, this lookup does not filter on the deleted flag, so a soft-deleted role is
        // still returned.
        example.createCriteria().andIdEqualTo(id);
        List<AutoMageRole> roles = autoMageRoleMapper.selectByExample(example);
        // Only the first match is mapped, and an empty result gives null rather than an exception.
        return roles.isEmpty() ? null : toDto(roles.get(0));
    }

    private static MageRoleDTO toDto(AutoMageRole role) {
        MageRoleDTO dto = new MageRoleDTO();
        dto.setId(role.getId());
        dto.setName(role.getName());
        dto.setDescName(role.getDescName());
        return dto;
    }
}
