/*
 * Declares privilege setup for roles: a menu list per terminal and role, directory or menu create,
 * edit and delete, field and view-range configuration for a role, component and interface, copying
 * of menus and components, and bulk sort edits. start takes the same role and component pair that
 * the setUp command carries.
 */
package com.brivitra.system;

import com.brivitra.system.command.ComponentCopyCommand;
import com.brivitra.system.command.DeleteFieldAndViewRangeCommand;
import com.brivitra.system.command.MenuAddCommand;
import com.brivitra.system.command.MenuCopyCommand;
import com.brivitra.system.command.MenuEditCommand;
import com.brivitra.system.command.MenuEditSortCommand;
import com.brivitra.system.command.SetUpFieldAndViewRangeCommand;
import com.brivitra.system.dto.MenuDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * menuSortEdit takes a list of sort commands so several menu positions change in one call, and
 * menuCopy's command pairs a source terminal and role with a target terminal and role.
 */
public interface PrivilegeSetUpService {

    /**
     * 获取权限列表
     *
     * @return
     */
    List<MenuDTO> list(@Param("terminalId") Long terminalId, @Param("roleId") Long roleId);

    /**
     * 权限列表开始
     *
     * @param roleId
     * @param componentId
     */
    void start(@Param("roleId") Long roleId, @Param("componentId") Long componentId);

    /**
     * 目录或菜单新增
     *
     * @param command
     */
    void add(MenuAddCommand command);

    /**
     * 目录或菜单编辑
     *
     * @param command
     */
    void edit(MenuEditCommand command);

    /**
     * 目录或菜单删除
     *
     * @param id
     */
    void delete(@Param("id") Long id);

    /**
     * 按钮和视图配置
     *
     * @param setUpCommand
     */
    void setUp(SetUpFieldAndViewRangeCommand setUpCommand);

    /**
     * 按钮和视图配置删除
     *
     * @param deleteCommand
     */
    void deleteFieldAndViewRange(DeleteFieldAndViewRangeCommand deleteCommand);

    /**
     * 菜单复制
     *
     * @param menuCopyCommand
     */
    void menuCopy(MenuCopyCommand menuCopyCommand);

    /**
     * 组件复制
     *
     * @param componentCopyCommand
     */
    void componentCopy(ComponentCopyCommand componentCopyCommand);

    /**
     * 排序编辑
     *
     * @param menuEditSortCommand
     */
    void menuSortEdit(List<MenuEditSortCommand> menuEditSortCommand);

}
