/*
 * Declares the contract for managing interface records: paged listing from a list command, add and
 * edit through command objects, delete by id, and a list of the interfaces held in one component
 * as seen for one role.
 */
package com.brivitra.system;

import com.brivitra.microservice.common.PageResponse;
import com.brivitra.system.command.InterfaceAddCommand;
import com.brivitra.system.command.InterfaceEditCommand;
import com.brivitra.system.command.InterfaceListCommand;
import com.brivitra.system.dto.InterfaceDTO;
import com.brivitra.system.dto.InterfaceInComponentDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * listInterface is the only method here keyed by two ids at once, a role id and a component id,
 * and it returns a plain List with no paging fields, unlike list.
 */
public interface InterfaceService {

    /**
     * 接口列表
     * @param command
     * @return
     */
    PageResponse<InterfaceDTO> list(InterfaceListCommand command);

    /**
     * 接口添加
     * @param command
     */
    void add(InterfaceAddCommand command);

    /**
     * 接口编辑
     * @param command
     */
    void edit(InterfaceEditCommand command);

    /**
     * 接口删除
     * @param id
     */
    void delete(@Param("id") Long id);

    /**
     * 组件中的接口列表
     * @param roleId
     * @param componentId
     * @return
     */
    List<InterfaceInComponentDTO> listInterface(@Param("roleId") Long roleId, @Param("componentId") Long componentId);

}
