/*
 * Exercises PrivilegeSetUpService in a live Spring context in two areas: a role's menu tree on one
 * terminal, and a role's grant of a component with per-field flags and view ranges on its
 * interfaces. Roles, components, interfaces, links and fields are inserted straight through the
 * mappers, and each instance tags its codes with a random suffix so rows from other runs don't
 * interfere. Results are read back through the service's own list call and
 * InterfaceService.listInterface, so each assertion checks what was stored rather than what was
 * sent.
 */
package com.brivitra.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.management.dao.AutoRoleMapper;
import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.security.dao.AutoComponentHasInterfaceMapper;
import com.brivitra.security.dao.AutoComponentMapper;
import com.brivitra.security.dao.AutoFieldMapper;
import com.brivitra.security.dao.AutoInterfaceMapper;
import com.brivitra.security.dao.model.AutoComponent;
import com.brivitra.security.dao.model.AutoComponentHasInterface;
import com.brivitra.security.dao.model.AutoField;
import com.brivitra.security.dao.model.AutoInterface;
import com.brivitra.system.command.ComponentCopyCommand;
import com.brivitra.system.command.DeleteFieldAndViewRangeCommand;
import com.brivitra.system.command.MenuAddCommand;
import com.brivitra.system.command.MenuCopyCommand;
import com.brivitra.system.command.MenuEditCommand;
import com.brivitra.system.command.MenuEditSortCommand;
import com.brivitra.system.command.SetUpFieldAndViewRangeCommand;
import com.brivitra.system.command.SetUpFieldCommand;
import com.brivitra.system.dto.FieldInComponentDTO;
import com.brivitra.system.dto.InterfaceInComponentDTO;
import com.brivitra.system.dto.MenuDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class PrivilegeSetUpServiceTest {

    /**
     * Terminal id for every menu added, listed and copied here. Menus are listed per terminal and
     * role, so all tests stay on this one.
     */
    private static final long WEB = 11L;

    @Autowired
    private PrivilegeSetUpService privilegeSetUpService;
    @Autowired
    private InterfaceService interfaceService;
    @Autowired
    private AutoComponentMapper componentMapper;
    @Autowired
    private AutoInterfaceMapper interfaceMapper;
    @Autowired
    private AutoFieldMapper fieldMapper;
    @Autowired
    private AutoComponentHasInterfaceMapper componentHasInterfaceMapper;
    @Autowired
    private AutoRoleMapper roleMapper;

    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Inserts a component whose code carries the tag; a menu added with this component and no code
     * is expected to take that code.
     */
    private AutoComponent component() {
        AutoComponent component = new AutoComponent();
        component.setName("商户新增");
        component.setCode("merchant:add:" + tag);
        componentMapper.insertSelective(component);
        return component;
    }

    private long role() {
        AutoRole role = new AutoRole();
        role.setName("role " + tag);
        roleMapper.insertSelective(role);
        return role.getId();
    }

    /**
     * Builds an add command under the given role on WEB. A null pId makes a root menu, and every
     * menu gets sort 1, so the sibling order before menuSortEdit is whatever the service returns.
     */
    private MenuAddCommand menu(long roleId, String code, Long componentId, Long pId) {
        MenuAddCommand add = new MenuAddCommand();
        add.setTitle("menu " + code);
        add.setCode(code);
        add.setComponentId(componentId);
        add.setPId(pId);
        add.setTerminalId(WEB);
        add.setRoleId(roleId);
        add.setSort(1);
        return add;
    }

    @Test
    void menuTreeAddsEditsSortsCopiesAndDeletes() {
        long roleId = role();
        long component = component().getId();
        privilegeSetUpService.add(menu(roleId, "root-" + tag, null, null));
        // The role is new, so the root just added is its only top-level menu.
        MenuDTO root = privilegeSetUpService.list(WEB, roleId).get(0);
        privilegeSetUpService.add(menu(roleId, null, component, root.getId()));
        privilegeSetUpService.add(menu(roleId, "second-" + tag, null, root.getId()));
        // The component child is expected first and the coded child second, though both have sort
        // 1.
        List<MenuDTO> subs = privilegeSetUpService.list(WEB, roleId).get(0).getSubs();
        assertEquals("merchant:add:" + tag, subs.get(0).getCode());
        assertEquals(component, subs.get(0).getComponentId());

        MenuEditCommand edit = new MenuEditCommand();
        edit.setId(subs.get(1).getId());
        edit.setTitle("renamed");
        edit.setPId(root.getId());
        edit.setTerminalId(WEB);
        edit.setRoleId(roleId);
        // Renames the second child and keeps it under the same root.
        privilegeSetUpService.edit(edit);
        MenuEditSortCommand sort = new MenuEditSortCommand();
        sort.setId(subs.get(1).getId());
        sort.setSort(0);
        // Sort 0 sits below its sibling's 1, so the renamed child is expected first among the
        // root's subs.
        privilegeSetUpService.menuSortEdit(List.of(sort));
        assertEquals("renamed", privilegeSetUpService.list(WEB, roleId).get(0).getSubs().get(0).getTitle());

        long target = role();
        MenuCopyCommand copy = new MenuCopyCommand();
        copy.setSourceTerminalId(WEB);
        copy.setSourceRoleId(roleId);
        copy.setTargetTerminalId(WEB);
        copy.setTargetRoleId(target);
        privilegeSetUpService.menuCopy(copy);
        // The copy is expected to rebuild the tree for the target role: one root holding both
        // children.
        assertEquals(2, privilegeSetUpService.list(WEB, target).get(0).getSubs().size());

        privilegeSetUpService.delete(root.getId());
        // With its only root deleted, the role's list is null rather than an empty list.
        assertNull(privilegeSetUpService.list(WEB, roleId));
    }

    @Test
    void aMenuNeedsACodeOrAComponentAndAFreeCode() {
        long roleId = role();
        // Neither a code nor a component is set, so the add is refused with menu:03.
        BaseException neither = assertThrows(BaseException.class, () -> privilegeSetUpService.add(menu(roleId, null, null, null)));
        assertEquals("menu:03", neither.getCode());
        privilegeSetUpService.add(menu(roleId, "dup-" + tag, null, null));
        // The same code twice for one role is refused with menu:01.
        BaseException duplicate = assertThrows(BaseException.class, () -> privilegeSetUpService.add(menu(roleId, "dup-" + tag, null, null)));
        assertEquals("menu:01", duplicate.getCode());
    }

    @Test
    void roleGrantsSetUpFieldsAndViewRangesCopyAndDelete() {
        long component = component().getId();
        AutoInterface anInterface = new AutoInterface();
        anInterface.setUrl("/merchant/add/" + tag);
        // Builds the component, interface, link and field directly through the mappers, so the
        // grant sees one interface with one field.
        interfaceMapper.insertSelective(anInterface);
        AutoComponentHasInterface link = new AutoComponentHasInterface();
        link.setComponentId(component);
        link.setInterfaceId(anInterface.getId());
        componentHasInterfaceMapper.insertSelective(link);
        AutoField field = new AutoField();
        field.setCode("merchant_phone");
        field.setInterfaceId(anInterface.getId());
        fieldMapper.insertSelective(field);

        long roleId = role();
        // Grants the component to the role. A second start for the same pair is refused with
        // role-component:01.
        privilegeSetUpService.start(roleId, component);
        BaseException twice = assertThrows(BaseException.class, () -> privilegeSetUpService.start(roleId, component));
        assertEquals("role-component:01", twice.getCode());

        SetUpFieldCommand hidden = new SetUpFieldCommand();
        hidden.setId(field.getId());
        // Hidden and searchable but not read-only; the copy and the clear below check these flags.
        hidden.setIsHidden((byte) 1);
        hidden.setIsReadonly((byte) 0);
        hidden.setIsSearchable((byte) 1);
        SetUpFieldAndViewRangeCommand setUp = new SetUpFieldAndViewRangeCommand();
        setUp.setRoleId(roleId);
        setUp.setComponentId(component);
        setUp.setInterfaceId(anInterface.getId());
        setUp.setFieldList(List.of(hidden));
        // listInterface is expected to give back this same single-id list for both roles.
        setUp.setViewRangeIdList(new ArrayList<>(List.of(3L)));
        privilegeSetUpService.setUp(setUp);

        long target = role();
        ComponentCopyCommand copy = new ComponentCopyCommand();
        copy.setSourceId(roleId);
        copy.setTargetId(target);
        // Copies the source role's component grants and settings to the target role, which has
        // none yet. The loop then checks that both roles see the same flags and view ranges.
        privilegeSetUpService.componentCopy(copy);
        for (long role : new long[]{roleId, target}) {
            InterfaceInComponentDTO seen = interfaceService.listInterface(role, component).get(0);
            FieldInComponentDTO fieldSeen = seen.getFieldList().get(0);
            assertEquals((byte) 1, fieldSeen.getIsHidden());
            assertEquals((byte) 1, fieldSeen.getIsSearchable());
            assertEquals(List.of(3L), seen.getViewRangeIdList());
        }

        DeleteFieldAndViewRangeCommand delete = new DeleteFieldAndViewRangeCommand();
        delete.setRoleId(roleId);
        delete.setComponentId(component);
        // No interface id is set, and the clear is expected to cover the role's whole component.
        privilegeSetUpService.deleteFieldAndViewRange(delete);
        InterfaceInComponentDTO cleared = interfaceService.listInterface(roleId, component).get(0);
        assertNull(cleared.getFieldList().get(0).getIsHidden());
        assertEquals(List.of(), cleared.getViewRangeIdList());
        // Unlike the second start above, this one does not throw, which shows the delete also
        // removed the role's grant of the component.
        privilegeSetUpService.start(roleId, component);
    }
}
