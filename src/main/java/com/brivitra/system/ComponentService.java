/*
 * Declares component management: a paged query driven by a list command, add and edit through
 * command objects, delete by a numeric id, and an unpaged lookup of the components tied to one
 * role id.
 */
package com.brivitra.system;

import com.brivitra.microservice.common.PageResponse;
import com.brivitra.system.command.ComponentAddCommand;
import com.brivitra.system.command.ComponentEditCommand;
import com.brivitra.system.command.ComponentListCommand;
import com.brivitra.system.dto.ComponentByRoleIdDTO;
import com.brivitra.system.dto.ComponentDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Add and edit take whole command objects, while delete and the role lookup take bare Long ids, so
 * callers needing several lookups call once per id.
 */
public interface ComponentService {

    /**
     * 组件列表
     * @param command
     * @return
     */
    PageResponse<ComponentDTO> list(ComponentListCommand command);

    /**
     * 组件新增
     * @param command
     */
    void add(ComponentAddCommand command);

    /**
     * 组件修改
     * @param command
     */
    void edit(ComponentEditCommand command);

    /**
     * 组件删除
     * @param id
     */
    void delete(@Param("id") Long id);

    /**
     * 根据角色获取组件列表
     * @param roleId
     * @return
     */
    List<ComponentByRoleIdDTO> componentByRoleIdList(@Param("roleId") Long roleId);

}
