/*
 * Manages per-role, per-terminal menu trees and the role permissions behind them, all through
 * mappers queried with Example criteria. Menus are rows keyed by terminal, role and a code; the
 * add, edit and copy paths check that code against the other menus of the same terminal and role.
 * A menu can be linked to a component, which then supplies its code. list and delete both turn
 * menu rows into MenuDTO objects and hand them to getTreeList, and delete then uses getSonIds to
 * collect a whole subtree. Role permissions are three kinds of rows: role-to-component links,
 * per-interface field flags and per-interface view ranges, which setUp syncs,
 * deleteFieldAndViewRange clears and componentCopy duplicates. Every writing method except start
 * runs in one transaction that rolls back on any exception, so an exception thrown midway undoes
 * earlier writes.
 */
package com.brivitra.system.impl;

import com.brivitra.management.dao.AutoRoleMapper;
import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.management.exception.RoleNoExitException;
import com.brivitra.security.dao.AutoComponentHasInterfaceMapper;
import com.brivitra.security.dao.AutoComponentMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasViewRangeMapper;
import com.brivitra.security.dao.AutoMenuHasComponentMapper;
import com.brivitra.security.dao.AutoMenuMapper;
import com.brivitra.security.dao.AutoRoleHasComponentMapper;
import com.brivitra.security.dao.model.AutoComponentHasInterface;
import com.brivitra.security.dao.model.AutoComponentHasInterfaceExample;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasField;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasFieldExample;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRange;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRangeExample;
import com.brivitra.security.dao.model.AutoMenu;
import com.brivitra.security.dao.model.AutoMenuExample;
import com.brivitra.security.dao.model.AutoMenuHasComponent;
import com.brivitra.security.dao.model.AutoMenuHasComponentExample;
import com.brivitra.security.dao.model.AutoRoleHasComponent;
import com.brivitra.security.dao.model.AutoRoleHasComponentExample;
import com.brivitra.system.PrivilegeSetUpService;
import com.brivitra.system.command.ComponentCopyCommand;
import com.brivitra.system.command.DeleteFieldAndViewRangeCommand;
import com.brivitra.system.command.MenuAddCommand;
import com.brivitra.system.command.MenuCopyCommand;
import com.brivitra.system.command.MenuEditCommand;
import com.brivitra.system.command.MenuEditSortCommand;
import com.brivitra.system.command.SetUpFieldAndViewRangeCommand;
import com.brivitra.system.dto.MenuDTO;
import com.brivitra.system.exception.MenuHadExitException;
import com.brivitra.system.exception.MenuNoComponentException;
import com.brivitra.system.exception.MenuNoExitException;
import com.brivitra.system.exception.MenuParamNotNullException;
import com.brivitra.system.exception.RoleHadComponentException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * A Spring bean with no state of its own beyond the injected mappers, so concurrent calls share
 * only the database.
 */
@Service
public class PrivilegeSetUpServiceImpl implements PrivilegeSetUpService {

    /**
     * Menu rows, each carrying terminalId, roleId, pId (0 for a root), code, name and sort, as
     * they are read and written below.
     */
    @Autowired
    private AutoMenuMapper autoMenuMapper;
    /**
     * Looked up by primary key to decide whether a componentId names an existing component and to
     * take that component's code.
     */
    @Autowired
    private AutoComponentMapper autoComponentMapper;
    /**
     * Links between a menu and a component; list and delete read only the first link of a menu,
     * while edit adds or removes links.
     */
    @Autowired
    private AutoMenuHasComponentMapper autoMenuHasComponentMapper;
    /**
     * Field flag rows (hidden, readonly, searchable), keyed by role, component, interface and
     * field id.
     */
    @Autowired
    private AutoInterfaceInRoleHasFieldMapper autoInterfaceInRoleHasFieldMapper;
    /**
     * View range ids granted to a role for a component and an interface.
     */
    @Autowired
    private AutoInterfaceInRoleHasViewRangeMapper autoInterfaceInRoleHasViewRangeMapper;
    /**
     * Role-to-component links, maintained by start, setUp, deleteFieldAndViewRange and
     * componentCopy.
     */
    @Autowired
    private AutoRoleHasComponentMapper autoRoleHasComponentMapper;
    /**
     * Used only by deleteFieldAndViewRange, to find the interfaces that belong to a component.
     */
    @Autowired
    private AutoComponentHasInterfaceMapper autoComponentHasInterfaceMapper;
    /**
     * Used only by componentCopy, to check that both roles exist.
     */
    @Autowired
    private AutoRoleMapper autoRoleMapper;

    /**
     * 查找角色所在终端的权限列表
     */
    @Override
    public List<MenuDTO> list(Long terminalId, Long roleId) {
        // Menus are sorted by sort, then by id, so siblings with equal sort values get a stable
        // order, and getTreeList keeps this order within each level.
        AutoMenuExample menuExample = new AutoMenuExample();
        menuExample.setOrderByClause("sort ASC,id ASC");
        menuExample.createCriteria().andTerminalIdEqualTo(terminalId).andRoleIdEqualTo(roleId);
        List<AutoMenu> autoMenuList = this.autoMenuMapper.selectByExample(menuExample);
        List<MenuDTO> menuDTOList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(autoMenuList)) {
            // Each menu becomes a DTO through a copy of same-named properties, which includes the
            // pId the tree builder groups on; title is filled from name.
            autoMenuList.forEach(autoMenu -> {
                MenuDTO menuDTO = new MenuDTO();
                BeanUtils.copyProperties(autoMenu, menuDTO);
                menuDTO.setTitle(autoMenu.getName());
                AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
                autoMenuHasComponentExample.createCriteria().andMenuIdEqualTo(autoMenu.getId());
                List<AutoMenuHasComponent> autoMenuHasComponentList = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
                // Only the first linked component is shown, and a menu with no link keeps
                // componentId null.
                if (!CollectionUtils.isEmpty(autoMenuHasComponentList)) {
                    menuDTO.setComponentId(autoMenuHasComponentList.get(0).getComponentId());
                }
                menuDTOList.add(menuDTO);
            });
        }
        // Only entries reachable from roots (pId 0 or null) appear in the result. When there are
        // none, getTreeList yields null, so this method returns null rather than an empty list.
        return getTreeList(0L, menuDTOList);
    }

    /**
     * Grants a component to a role by inserting one link row. A pair that is already linked raises
     * RoleHadComponentException instead of adding a second row.
     */
    @Override
    public void start(Long roleId, Long componentId) {
        AutoRoleHasComponentExample autoRoleHasComponentExample = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample.createCriteria().andRoleIdEqualTo(roleId).andComponentIdEqualTo(componentId);
        List<AutoRoleHasComponent> autoRoleHasComponentList = this.autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        if (!CollectionUtils.isEmpty(autoRoleHasComponentList)) {
            throw new RoleHadComponentException();
        }
        AutoRoleHasComponent autoRoleHasComponent = new AutoRoleHasComponent();
        autoRoleHasComponent.setComponentId(componentId);
        autoRoleHasComponent.setRoleId(roleId);
        this.autoRoleHasComponentMapper.insertSelective(autoRoleHasComponent);
    }

    /**
     * Creates a menu for a terminal and role. The code comes from the component when componentId
     * names an existing component, and otherwise from the command's own code; with neither, the
     * call fails. In each path the code is checked against the existing menus of the same terminal
     * and role, and a clash raises MenuHadExitException. Example: componentId 7 whose component
     * has code "A", with no menu "A" yet, yields one menu row plus one link row to component 7.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(MenuAddCommand menuAddCommand) {
        AutoMenu autoMenu = new AutoMenu();
        // Same-named properties are copied first. name and pId are then set explicitly because the
        // command carries a title and a pId that may be null.
        BeanUtils.copyProperties(menuAddCommand, autoMenu);
        autoMenu.setName(menuAddCommand.getTitle());
        // A missing parent makes the menu a root with pId 0, the value getTreeList starts from.
        if (menuAddCommand.getPId() != null) {
            autoMenu.setpId(menuAddCommand.getPId());
        } else {
            autoMenu.setpId(0L);
        }
        if (menuAddCommand.getComponentId() != null) {
            // In this branch the component is looked up by key three times: once to test that it
            // exists and twice to read its code.
            if (this.autoComponentMapper.selectByPrimaryKey(menuAddCommand.getComponentId()) != null) {
                AutoMenuExample autoMenuExample = new AutoMenuExample();
                autoMenuExample.createCriteria().andTerminalIdEqualTo(menuAddCommand.getTerminalId()).andCodeEqualTo(autoComponentMapper.selectByPrimaryKey(menuAddCommand.getComponentId()).getCode()).andRoleIdEqualTo(menuAddCommand.getRoleId());
                // Uniqueness covers terminal, code and role together, so the same code may exist
                // under another role or terminal.
                if (this.autoMenuMapper.countByExample(autoMenuExample) > 0) {
                    throw new MenuHadExitException();
                }
                autoMenu.setCode(autoComponentMapper.selectByPrimaryKey(menuAddCommand.getComponentId()).getCode());
                // The link row below reads autoMenu.getId() after this insert, so it relies on the
                // insert filling in the generated key.
                this.autoMenuMapper.insertSelective(autoMenu);
                AutoMenuHasComponent autoMenuHasComponent =new AutoMenuHasComponent();
                autoMenuHasComponent.setComponentId(menuAddCommand.getComponentId());
                autoMenuHasComponent.setMenuId(autoMenu.getId());
                this.autoMenuHasComponentMapper.insertSelective(autoMenuHasComponent);
            } else {
                if (menuAddCommand.getCode() != null) {
                    AutoMenuExample autoMenuExample = new AutoMenuExample();
                    autoMenuExample.createCriteria().andTerminalIdEqualTo(menuAddCommand.getTerminalId()).andCodeEqualTo(menuAddCommand.getCode()).andRoleIdEqualTo(menuAddCommand.getRoleId());
                    if (this.autoMenuMapper.countByExample(autoMenuExample) > 0) {
                        throw new MenuHadExitException();
                    }
                    autoMenu.setCode(menuAddCommand.getCode());
                    this.autoMenuMapper.insertSelective(autoMenu);
                } else {
                    throw new MenuNoComponentException();
                }
            }
            } else {
                // No componentId, so the menu has no component link and needs a code; without one,
                // MenuParamNotNullException is raised.
                if (menuAddCommand.getCode() != null) {
                AutoMenuExample autoMenuExample = new AutoMenuExample();
                autoMenuExample.createCriteria().andTerminalIdEqualTo(menuAddCommand.getTerminalId()).andCodeEqualTo(menuAddCommand.getCode()).andRoleIdEqualTo(menuAddCommand.getRoleId());
                if (this.autoMenuMapper.countByExample(autoMenuExample) > 0) {
                    throw new MenuHadExitException();
                }
                autoMenu.setCode(menuAddCommand.getCode());
                this.autoMenuMapper.insertSelective(autoMenu);
            } else {
                throw new MenuParamNotNullException();
            }
        }

    }

    /**
     * Updates an existing menu and raises MenuNoExitException when the id is unknown. Name,
     * parent, terminal and role come from the command. How the code and the component links change
     * depends on which of componentId and code are given.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void edit(MenuEditCommand menuEditCommand) {
        // The stored row is the base for the write, so sort and any other property not set below
        // keeps its stored value.
        AutoMenu autoMenu = this.autoMenuMapper.selectByPrimaryKey(menuEditCommand.getId());
        if (autoMenu != null) {
            autoMenu.setTerminalId(menuEditCommand.getTerminalId());
            autoMenu.setRoleId(menuEditCommand.getRoleId());
            autoMenu.setName(menuEditCommand.getTitle());
            if (menuEditCommand.getPId() != null) {
                autoMenu.setpId(menuEditCommand.getPId());
            } else {
                autoMenu.setpId(0L);
            }
            if (menuEditCommand.getComponentId() != null) {
                AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
                autoMenuHasComponentExample.createCriteria().andComponentIdEqualTo(menuEditCommand.getComponentId()).andMenuIdEqualTo(menuEditCommand.getId());
                List<AutoMenuHasComponent> autoMenuHasComponentList = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
                // The requested component is already linked to this menu, so the code and links
                // stay as they are and only the other fields are written.
                if (!CollectionUtils.isEmpty(autoMenuHasComponentList)) {
                    this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                } else {
                    // The component is new to this menu. Its code replaces the menu's code unless
                    // the two are already equal; in that case no clash check is needed, because
                    // the menu already holds that code.
                    if (this.autoComponentMapper.selectByPrimaryKey(menuEditCommand.getComponentId()) != null) {
                        if (autoMenu.getCode().equals(this.autoComponentMapper.selectByPrimaryKey(menuEditCommand.getComponentId()).getCode())) {
                            this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                        } else {
                            AutoMenuExample autoMenuExample = new AutoMenuExample();
                            autoMenuExample.createCriteria().andTerminalIdEqualTo(menuEditCommand.getTerminalId()).andCodeEqualTo(autoComponentMapper.selectByPrimaryKey(menuEditCommand.getComponentId()).getCode()).andRoleIdEqualTo(menuEditCommand.getRoleId());
                            // This check runs only when the code changes, so the menu is never
                            // compared with itself.
                            if (this.autoMenuMapper.countByExample(autoMenuExample) > 0) {
                                throw new MenuHadExitException();
                            }
                            autoMenu.setCode(autoComponentMapper.selectByPrimaryKey(menuEditCommand.getComponentId()).getCode());
                            this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                        }
                        // A link row to the newly requested component is added in both sub-cases
                        // above.
                        AutoMenuHasComponent autoMenuHasComponent =new AutoMenuHasComponent();
                        autoMenuHasComponent.setComponentId(menuEditCommand.getComponentId());
                        autoMenuHasComponent.setMenuId(autoMenu.getId());
                        this.autoMenuHasComponentMapper.insertSelective(autoMenuHasComponent);

                    } else {
                        // componentId names no component, so the command's code is written when
                        // present; otherwise MenuNoComponentException is raised.
                        if (menuEditCommand.getCode() != null) {
                            autoMenu.setCode(menuEditCommand.getCode());
                            this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                        } else {
                            throw new MenuNoComponentException();
                        }
                    }
                }

            } else {
                // No componentId but a code, so the menu becomes component-less: every existing
                // link row is deleted before the code is applied.
                if (menuEditCommand.getCode() != null) {
                    AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
                    autoMenuHasComponentExample.createCriteria().andMenuIdEqualTo(menuEditCommand.getId());
                    List<AutoMenuHasComponent> autoMenuHasComponentList = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
                    if (!CollectionUtils.isEmpty(autoMenuHasComponentList)) {
                        autoMenuHasComponentList.forEach(autoMenuHasComponent1 -> {
                            this.autoMenuHasComponentMapper.deleteByPrimaryKey(autoMenuHasComponent1.getId());
                        });
                    }
                    // An unchanged code skips the clash check. Example: menu code "A" edited to
                    // "B" while another menu of the same terminal and role already has "B" raises
                    // MenuHadExitException, and the link deletions above roll back with it.
                    if (menuEditCommand.getCode().equals(autoMenu.getCode())) {
                        this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                    } else {
                        AutoMenuExample autoMenuExample = new AutoMenuExample();
                        autoMenuExample.createCriteria().andTerminalIdEqualTo(menuEditCommand.getTerminalId()).andCodeEqualTo(menuEditCommand.getCode()).andRoleIdEqualTo(menuEditCommand.getRoleId());
                        if (this.autoMenuMapper.countByExample(autoMenuExample) > 0) {
                            throw new MenuHadExitException();
                        }
                        autoMenu.setCode(menuEditCommand.getCode());
                        this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                    }
                } else {
                    // Neither componentId nor code is given, so the links and the code stay as
                    // stored.
                    this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
                }
            }
        } else {
            throw new MenuNoExitException();
        }
    }

    /**
     * Deletes a menu and all of its descendants, together with their component links. The subtree
     * is found by rebuilding the DTO tree under id from every menu of the same terminal and role,
     * then flattening it with getSonIds. Example: menus 5 (pId 0), 6 (pId 5) and 7 (pId 6);
     * delete(5) collects [6, 7], appends 5 and removes all three.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) {
        AutoMenu autoMenu = this.autoMenuMapper.selectByPrimaryKey(id);
        if (autoMenu == null) {
            throw new MenuNoExitException();
        }
        AutoMenuExample menuExample = new AutoMenuExample();
        menuExample.createCriteria().andTerminalIdEqualTo(autoMenu.getTerminalId()).andRoleIdEqualTo(autoMenu.getRoleId());
        // Descendants are searched only among menus of the same terminal and role as the menu
        // being deleted.
        List<AutoMenu> autoMenuList = this.autoMenuMapper.selectByExample(menuExample);
        List<MenuDTO> menuDTOList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(autoMenuList)) {
            // This is the same DTO conversion as in list, so getTreeList sees pId exactly as it is
            // stored.
            autoMenuList.forEach(autoMenu1 -> {
                MenuDTO menuDTO = new MenuDTO();
                BeanUtils.copyProperties(autoMenu1, menuDTO);
                menuDTO.setTitle(autoMenu1.getName());
                AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
                autoMenuHasComponentExample.createCriteria().andMenuIdEqualTo(autoMenu1.getId());
                List<AutoMenuHasComponent> autoMenuHasComponentList = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
                if (!CollectionUtils.isEmpty(autoMenuHasComponentList)) {
                    menuDTO.setComponentId(autoMenuHasComponentList.get(0).getComponentId());
                }
                menuDTOList.add(menuDTO);
            });
        }
        // Starting the tree at id returns the children of id with their own subtrees, or null when
        // there are none; getSonIds treats null as empty.
        List<MenuDTO> menuDTOS = getTreeList(id, menuDTOList);
        List<Long> menuIds = getSonIds(menuDTOS);
        // The root itself is appended last, after its descendants, to the mutable list getSonIds
        // returns.
        menuIds.add(id);
        if (!CollectionUtils.isEmpty(menuIds)) {
            menuIds.forEach(menuId -> {
                // Each menu row is removed first, then every link row that points to it.
                this.autoMenuMapper.deleteByPrimaryKey(menuId);
                AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
                autoMenuHasComponentExample.createCriteria().andMenuIdEqualTo(menuId);
                List<AutoMenuHasComponent> autoMenuHasComponentList = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
                if (!CollectionUtils.isEmpty(autoMenuHasComponentList)) {
                    autoMenuHasComponentList.forEach(autoMenuHasComponent -> {
                        this.autoMenuHasComponentMapper.deleteByPrimaryKey(autoMenuHasComponent.getId());
                    });
                }
            });
        }
    }

    /**
     * Brings the field flags and view ranges of one role, component and interface to the state
     * given in the command, and makes sure the role is linked to the component. Stored field rows
     * whose field id is absent from the command are deleted, rows that are present get their flags
     * updated, and the remaining requested fields are inserted. View ranges are synced the same
     * way. Example: stored fields {1, 2} and requested fields {2, 3} give row 1 deleted, row 2
     * updated and row 3 inserted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setUp(SetUpFieldAndViewRangeCommand setUpFieldAndViewRangeCommand) {
        AutoRoleHasComponentExample autoRoleHasComponentExample = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample.createCriteria().andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId());
        List<AutoRoleHasComponent> autoRoleHasComponentList = this.autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        // The role-component link is created only when it is missing, so this method never adds a
        // second one.
        if (CollectionUtils.isEmpty(autoRoleHasComponentList)) {
            AutoRoleHasComponent autoRoleHasComponent = new AutoRoleHasComponent();
            autoRoleHasComponent.setRoleId(setUpFieldAndViewRangeCommand.getRoleId());
            autoRoleHasComponent.setComponentId(setUpFieldAndViewRangeCommand.getComponentId());
            this.autoRoleHasComponentMapper.insertSelective(autoRoleHasComponent);
        }
        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
        autoInterfaceInRoleHasFieldExample.createCriteria().andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId());
        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList = this.autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample);
        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList)) {
            // When rows are stored but no fields are requested, nothing in this block runs and the
            // stored field rows stay. An empty view range list, by contrast, deletes every stored
            // view range further down.
            if (!CollectionUtils.isEmpty(setUpFieldAndViewRangeCommand.getFieldList())) {
                // fieldIds holds the stored field ids. fieldIdList starts as the requested ids and
                // shrinks as they are matched, so what remains afterwards still needs inserting.
                List<Long> fieldIds = new ArrayList<>();
                List<Long> fieldIdList = new ArrayList<>();
                setUpFieldAndViewRangeCommand.getFieldList().forEach(fieldList -> {
                    fieldIdList.add(fieldList.getId());
                });
                autoInterfaceInRoleHasFieldList.forEach(autoInterfaceInRoleHasField -> {
                    fieldIds.add(autoInterfaceInRoleHasField.getFieldId());
                });
                fieldIds.forEach(fieldId -> {
                    // The field is stored but not requested, so its row is removed; if several
                    // rows match, only the first is deleted.
                    if (!fieldIdList.contains(fieldId)) {
                        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample2 = new AutoInterfaceInRoleHasFieldExample();
                        autoInterfaceInRoleHasFieldExample2.createCriteria().andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andFieldIdEqualTo(fieldId);
                        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList1 = this.autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample2);
                        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList1)) {
                            this.autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasFieldList1.get(0).getId());
                        }
                    } else {
                        // The field is both stored and requested, so the three flags of the
                        // requested field with this id are copied onto the stored row.
                        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample2 = new AutoInterfaceInRoleHasFieldExample();
                        autoInterfaceInRoleHasFieldExample2.createCriteria().andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andFieldIdEqualTo(fieldId);
                        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList1 = this.autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample2);
                        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList1)) {
                            setUpFieldAndViewRangeCommand.getFieldList().forEach(field -> {
                                if (field.getId().equals(fieldId)) {
                                    autoInterfaceInRoleHasFieldList1.get(0).setIsHidden(field.getIsHidden());
                                    autoInterfaceInRoleHasFieldList1.get(0).setIsReadonly(field.getIsReadonly());
                                    autoInterfaceInRoleHasFieldList1.get(0).setIsSearchable(field.getIsSearchable());
                                    this.autoInterfaceInRoleHasFieldMapper.updateByPrimaryKeySelective(autoInterfaceInRoleHasFieldList1.get(0));
                                }
                            });
                        }
                        // Every occurrence of this id is dropped from the pending list, so it is
                        // not inserted again below.
                        Iterator<Long> iterator = fieldIdList.iterator();
                        while (iterator.hasNext()) {
                            Long id = iterator.next();
                            if (id.equals(fieldId)) {
                                iterator.remove();
                            }
                        }
                    }
                });
                // Each inserted row takes roleId, componentId and interfaceId from the command by
                // property copy, plus the field's id and flags.
                if (!CollectionUtils.isEmpty(fieldIdList)) {
                    setUpFieldAndViewRangeCommand.getFieldList().forEach(field -> {
                        if (fieldIdList.contains(field.getId())) {
                            AutoInterfaceInRoleHasField autoInterfaceInRoleHasField = new AutoInterfaceInRoleHasField();
                            BeanUtils.copyProperties(setUpFieldAndViewRangeCommand, autoInterfaceInRoleHasField);
                            autoInterfaceInRoleHasField.setFieldId(field.getId());
                            autoInterfaceInRoleHasField.setIsHidden(field.getIsHidden());
                            autoInterfaceInRoleHasField.setIsReadonly(field.getIsReadonly());
                            autoInterfaceInRoleHasField.setIsSearchable(field.getIsSearchable());
                            this.autoInterfaceInRoleHasFieldMapper.insertSelective(autoInterfaceInRoleHasField);
                        }
                    });
                }
            }
        } else {
            // No rows are stored yet, so every requested field is inserted.
            if (!CollectionUtils.isEmpty(setUpFieldAndViewRangeCommand.getFieldList())) {
                setUpFieldAndViewRangeCommand.getFieldList().forEach(field -> {
                    AutoInterfaceInRoleHasField autoInterfaceInRoleHasField = new AutoInterfaceInRoleHasField();
                    BeanUtils.copyProperties(setUpFieldAndViewRangeCommand, autoInterfaceInRoleHasField);
                    autoInterfaceInRoleHasField.setFieldId(field.getId());
                    autoInterfaceInRoleHasField.setIsHidden(field.getIsHidden());
                    autoInterfaceInRoleHasField.setIsReadonly(field.getIsReadonly());
                    autoInterfaceInRoleHasField.setIsSearchable(field.getIsSearchable());
                    this.autoInterfaceInRoleHasFieldMapper.insertSelective(autoInterfaceInRoleHasField);
                });
            }
        }
        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample = new AutoInterfaceInRoleHasViewRangeExample();
        autoInterfaceInRoleHasViewRangeExample.createCriteria().andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId());
        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList)) {
            // These are the stored view range ids of this role, component and interface.
            List<Long> viewRangeIds = new ArrayList<>();
            autoInterfaceInRoleHasViewRangeList.forEach(autoInterfaceInRoleHasViewRange -> {
                viewRangeIds.add(autoInterfaceInRoleHasViewRange.getViewRangeId());
            });
            viewRangeIds.forEach(viewRangeId -> {
                // The requested list is tested on every pass because the matching branch removes
                // ids from it. Once it is empty, each remaining stored id goes to the delete
                // branch, the same result a failed contains check would give.
                if (!CollectionUtils.isEmpty(setUpFieldAndViewRangeCommand.getViewRangeIdList())) {
                    if (!setUpFieldAndViewRangeCommand.getViewRangeIdList().contains(viewRangeId)) {
                        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample1 = new AutoInterfaceInRoleHasViewRangeExample();
                        autoInterfaceInRoleHasViewRangeExample1.createCriteria().andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andViewRangeIdEqualTo(viewRangeId);
                        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList1 = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample1);
                        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList1)) {
                            this.autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRangeList1.get(0).getId());
                        }
                    } else {
                        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample1 = new AutoInterfaceInRoleHasViewRangeExample();
                        autoInterfaceInRoleHasViewRangeExample1.createCriteria().andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andViewRangeIdEqualTo(viewRangeId);
                        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList1 = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample1);
                        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList1)) {
                            // A kept view range row is written back, and its id is removed from
                            // the command's own list, so the caller's list changes and only new
                            // ids remain for the insert below.
                            this.autoInterfaceInRoleHasViewRangeMapper.updateByPrimaryKeySelective(autoInterfaceInRoleHasViewRangeList1.get(0));
                        }
                        Iterator<Long> iterator = setUpFieldAndViewRangeCommand.getViewRangeIdList().iterator();
                        while (iterator.hasNext()) {
                            Long id = iterator.next();
                            if (id.equals(viewRangeId)) {
                                iterator.remove();
                            }
                        }
                    }
                } else {
                    // No view ranges are requested, so every stored one is deleted.
                    AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample1 = new AutoInterfaceInRoleHasViewRangeExample();
                    autoInterfaceInRoleHasViewRangeExample1.createCriteria().andInterfaceIdEqualTo(setUpFieldAndViewRangeCommand.getInterfaceId()).andComponentIdEqualTo(setUpFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(setUpFieldAndViewRangeCommand.getRoleId()).andViewRangeIdEqualTo(viewRangeId);
                    List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList1 = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample1);
                    if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList1)) {
                        this.autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRangeList1.get(0).getId());
                    }
                }
            });
            // The ids still in the list have no stored row and are inserted, with roleId,
            // componentId and interfaceId copied from the command.
            if (!CollectionUtils.isEmpty(setUpFieldAndViewRangeCommand.getViewRangeIdList())) {
                setUpFieldAndViewRangeCommand.getViewRangeIdList().forEach(viewRangeId -> {
                    AutoInterfaceInRoleHasViewRange autoInterfaceInRoleHasViewRange = new AutoInterfaceInRoleHasViewRange();
                    BeanUtils.copyProperties(setUpFieldAndViewRangeCommand, autoInterfaceInRoleHasViewRange);
                    autoInterfaceInRoleHasViewRange.setViewRangeId(viewRangeId);
                    this.autoInterfaceInRoleHasViewRangeMapper.insertSelective(autoInterfaceInRoleHasViewRange);
                });
            }
        } else {
            // Nothing is stored yet, so every requested view range is inserted.
            if (!CollectionUtils.isEmpty(setUpFieldAndViewRangeCommand.getViewRangeIdList())) {
                setUpFieldAndViewRangeCommand.getViewRangeIdList().forEach(viewRangeId -> {
                    AutoInterfaceInRoleHasViewRange autoInterfaceInRoleHasViewRange = new AutoInterfaceInRoleHasViewRange();
                    BeanUtils.copyProperties(setUpFieldAndViewRangeCommand, autoInterfaceInRoleHasViewRange);
                    autoInterfaceInRoleHasViewRange.setViewRangeId(viewRangeId);
                    this.autoInterfaceInRoleHasViewRangeMapper.insertSelective(autoInterfaceInRoleHasViewRange);
                });
            }
        }
    }

    /**
     * Revokes a component from a role by removing the role-component link and then, for every
     * interface of the component, the role's view range and field rows. Example: component 3 with
     * interfaces 10 and 11 loses its link and all of the role's rows under (3, 10) and (3, 11).
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteFieldAndViewRange(DeleteFieldAndViewRangeCommand deleteFieldAndViewRangeCommand) {
        AutoRoleHasComponentExample autoRoleHasComponentExample = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample.createCriteria().andRoleIdEqualTo(deleteFieldAndViewRangeCommand.getRoleId()).andComponentIdEqualTo(deleteFieldAndViewRangeCommand.getComponentId());
        List<AutoRoleHasComponent> autoRoleHasComponentList = this.autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        if (!CollectionUtils.isEmpty(autoRoleHasComponentList)) {
            // Only the first matching link is deleted.
            this.autoRoleHasComponentMapper.deleteByPrimaryKey(autoRoleHasComponentList.get(0).getId());
        }
        AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
        autoComponentHasInterfaceExample.createCriteria().andComponentIdEqualTo(deleteFieldAndViewRangeCommand.getComponentId());
        List<AutoComponentHasInterface> autoComponentHasInterfaceList = this.autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
        // The interfaces come from the component's interface links, so only rows under interfaces
        // currently linked to the component are reached.
        if (!CollectionUtils.isEmpty(autoComponentHasInterfaceList)) {
            autoComponentHasInterfaceList.forEach(autoComponentHasInterface -> {
                AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample = new AutoInterfaceInRoleHasViewRangeExample();
                autoInterfaceInRoleHasViewRangeExample.createCriteria().andComponentIdEqualTo(deleteFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(deleteFieldAndViewRangeCommand.getRoleId()).andInterfaceIdEqualTo(autoComponentHasInterface.getInterfaceId());
                List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
                if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList)) {
                    autoInterfaceInRoleHasViewRangeList.forEach(autoInterfaceInRoleHasViewRange -> {
                        this.autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRange.getId());
                    });
                }
                AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
                autoInterfaceInRoleHasFieldExample.createCriteria().andComponentIdEqualTo(deleteFieldAndViewRangeCommand.getComponentId()).andRoleIdEqualTo(deleteFieldAndViewRangeCommand.getRoleId()).andInterfaceIdEqualTo(autoComponentHasInterface.getInterfaceId());
                List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList = this.autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample);
                if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList)) {
                    autoInterfaceInRoleHasFieldList.forEach(autoInterfaceInRoleHasField -> {
                        this.autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasField.getId());
                    });
                }
            });
        }
    }

    /**
     * Copies the menus of a source terminal and role to a target terminal and role in two passes:
     * roots first, then entries whose parent is a root, with pId remapped to the new root ids. A
     * code that already exists in the target raises MenuHadExitException and rolls back every
     * insert made so far. Example: source menus 10 (root), 11 (pId 10) and 12 (pId 11); 10 is
     * copied as a new row, say 50, 11 is inserted with pId 50, and 12 is not inserted because pIds
     * maps only root ids.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void menuCopy(MenuCopyCommand menuCopyCommand) {
        AutoMenuExample autoMenuExample = new AutoMenuExample();
        autoMenuExample.createCriteria().andTerminalIdEqualTo(menuCopyCommand.getSourceTerminalId()).andRoleIdEqualTo(menuCopyCommand.getSourceRoleId());
        List<AutoMenu> autoMenuList = this.autoMenuMapper.selectByExample(autoMenuExample);
        // Maps each source menu id to its parent id. HashMap iteration order is unspecified, so
        // within a pass the copies are inserted in no defined order.
        Map<Long, Long> menuIds = new HashMap<>();
        if (!CollectionUtils.isEmpty(autoMenuList)) {
            autoMenuList.forEach(autoMenu -> {
                menuIds.put(autoMenu.getId(), autoMenu.getpId());
            });
            Map<Long, Long> pIds = new HashMap<>();
            if (!menuIds.isEmpty()) {
                menuIds.forEach((k, v) -> {
                    // Roots are the entries with pId 0; v is unboxed for this comparison.
                    if (v == 0L) {
                        // The row is read again by id to get all of its properties for the copy.
                        AutoMenu autoMenu = this.autoMenuMapper.selectByPrimaryKey(k);
                        AutoMenuExample autoMenuExample1 = new AutoMenuExample();
                        autoMenuExample1.createCriteria().andCodeEqualTo(autoMenu.getCode()).andTerminalIdEqualTo(menuCopyCommand.getTargetTerminalId()).andRoleIdEqualTo(menuCopyCommand.getTargetRoleId());
                        List<AutoMenu> autoMenuList1 = this.autoMenuMapper.selectByExample(autoMenuExample1);
                        if (!CollectionUtils.isEmpty(autoMenuList1)) {
                            throw new MenuHadExitException();
                        }
                        AutoMenu autoMenu1 = new AutoMenu();
                        // Every property is copied and then role and terminal are overridden, so
                        // pId stays 0.
                        BeanUtils.copyProperties(autoMenu, autoMenu1);
                        autoMenu1.setRoleId(menuCopyCommand.getTargetRoleId());
                        autoMenu1.setTerminalId(menuCopyCommand.getTargetTerminalId());
                        this.autoMenuMapper.insertSelective(autoMenu1);
                        // pIds maps each old root id to its new root id, taken from the copy after
                        // the insert.
                        pIds.put(k, autoMenu1.getId());
                    }
                });
                menuIds.forEach((k, v) -> {
                    // The clash check runs for every non-root entry, including those skipped
                    // below.
                    if (v != 0L) {
                        AutoMenu autoMenu = this.autoMenuMapper.selectByPrimaryKey(k);
                        AutoMenuExample autoMenuExample1 = new AutoMenuExample();
                        autoMenuExample1.createCriteria().andCodeEqualTo(autoMenu.getCode()).andTerminalIdEqualTo(menuCopyCommand.getTargetTerminalId()).andRoleIdEqualTo(menuCopyCommand.getTargetRoleId());
                        List<AutoMenu> autoMenuList1 = this.autoMenuMapper.selectByExample(autoMenuExample1);
                        if (!CollectionUtils.isEmpty(autoMenuList1)) {
                            throw new MenuHadExitException();
                        }
                        // A copy is inserted only when the parent was a root copied in the first
                        // pass.
                        if (pIds.get(v) != null) {
                            AutoMenu autoMenu1 = new AutoMenu();
                            BeanUtils.copyProperties(autoMenu, autoMenu1);
                            autoMenu1.setRoleId(menuCopyCommand.getTargetRoleId());
                            autoMenu1.setTerminalId(menuCopyCommand.getTargetTerminalId());
                            autoMenu1.setpId(pIds.get(v));
                            this.autoMenuMapper.insertSelective(autoMenu1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the target role's permissions with the source role's. All of the target's component
     * links, field rows and view range rows are deleted first. Then each source component link is
     * copied together with its field and view range rows, with the role id changed to the target.
     * Both roles must exist, or RoleNoExitException is raised; menus are not touched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void componentCopy(ComponentCopyCommand componentCopyCommand) {
        AutoRole autoRole = this.autoRoleMapper.selectByPrimaryKey(componentCopyCommand.getSourceId());
        AutoRole autoRole1 = this.autoRoleMapper.selectByPrimaryKey(componentCopyCommand.getTargetId());
        if (autoRole == null || autoRole1 == null) {
            throw new RoleNoExitException();
        }
        // The first of three clearing steps, each of which deletes one kind of row belonging to
        // the target role.
        AutoRoleHasComponentExample autoRoleHasComponentExample = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample.createCriteria().andRoleIdEqualTo(componentCopyCommand.getTargetId());
        List<AutoRoleHasComponent> autoRoleHasComponentList = autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        if (!CollectionUtils.isEmpty(autoRoleHasComponentList)) {
            autoRoleHasComponentList.forEach(autoRoleHasComponent -> {
                this.autoRoleHasComponentMapper.deleteByPrimaryKey(autoRoleHasComponent.getId());
            });
        }
        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
        autoInterfaceInRoleHasFieldExample.createCriteria().andRoleIdEqualTo(componentCopyCommand.getTargetId());
        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList = autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample);
        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList)) {
            autoInterfaceInRoleHasFieldList.forEach(autoInterfaceInRoleHasField -> {
                this.autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasField.getId());
            });
        }
        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample = new AutoInterfaceInRoleHasViewRangeExample();
        autoInterfaceInRoleHasViewRangeExample.createCriteria().andRoleIdEqualTo(componentCopyCommand.getTargetId());
        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList = autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
        if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList)) {
            autoInterfaceInRoleHasViewRangeList.forEach(autoInterfaceInRoleHasViewRange -> {
                this.autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRange.getId());
            });
        }
        // For each source component link, a new link is inserted for the target, followed by
        // copies of the source's field rows for that component.
        AutoRoleHasComponentExample autoRoleHasComponentExample1 = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample1.createCriteria().andRoleIdEqualTo(componentCopyCommand.getSourceId());
        List<AutoRoleHasComponent> autoRoleHasComponentList1 = this.autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample1);
        if (!CollectionUtils.isEmpty(autoRoleHasComponentList1)) {
            autoRoleHasComponentList1.forEach(autoRoleHasComponent -> {
                AutoRoleHasComponent autoRoleHasComponent1 = new AutoRoleHasComponent();
                autoRoleHasComponent1.setComponentId(autoRoleHasComponent.getComponentId());
                autoRoleHasComponent1.setRoleId(componentCopyCommand.getTargetId());
                this.autoRoleHasComponentMapper.insertSelective(autoRoleHasComponent1);
                AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample1 = new AutoInterfaceInRoleHasFieldExample();
                autoInterfaceInRoleHasFieldExample1.createCriteria().andRoleIdEqualTo(componentCopyCommand.getSourceId()).andComponentIdEqualTo(autoRoleHasComponent.getComponentId());
                List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFieldList1 = this.autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample1);
                if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasFieldList1)) {
                    autoInterfaceInRoleHasFieldList1.forEach(autoInterfaceInRoleHasField -> {
                        AutoInterfaceInRoleHasField autoInterfaceInRoleHasField1 = new AutoInterfaceInRoleHasField();
                        // All properties of the source row are copied, including componentId,
                        // interfaceId and the flags; only roleId is then replaced.
                        BeanUtils.copyProperties(autoInterfaceInRoleHasField, autoInterfaceInRoleHasField1);
                        autoInterfaceInRoleHasField1.setRoleId(componentCopyCommand.getTargetId());
                        this.autoInterfaceInRoleHasFieldMapper.insertSelective(autoInterfaceInRoleHasField1);
                    });
                }
                AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample1 = new AutoInterfaceInRoleHasViewRangeExample();
                // View ranges are selected by the source link's own roleId and componentId, which
                // makes them the source role's rows for that component.
                autoInterfaceInRoleHasViewRangeExample1.createCriteria().andComponentIdEqualTo(autoRoleHasComponent.getComponentId()).andRoleIdEqualTo(autoRoleHasComponent.getRoleId());
                List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRangeList1 = this.autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample1);
                if (!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRangeList1)) {
                    autoInterfaceInRoleHasViewRangeList1.forEach(autoInterfaceInRoleHasViewRange -> {
                        AutoInterfaceInRoleHasViewRange autoInterfaceInRoleHasViewRange1 = new AutoInterfaceInRoleHasViewRange();
                        BeanUtils.copyProperties(autoInterfaceInRoleHasViewRange, autoInterfaceInRoleHasViewRange1);
                        autoInterfaceInRoleHasViewRange1.setRoleId(componentCopyCommand.getTargetId());
                        this.autoInterfaceInRoleHasViewRangeMapper.insertSelective(autoInterfaceInRoleHasViewRange1);
                    });
                }
            });
        }
    }

    /**
     * Applies new sort values to menus by id, with one read and one update per entry; list orders
     * siblings by this value. An empty or null list does nothing, and each sort value is converted
     * with intValue before it is stored.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void menuSortEdit(List<MenuEditSortCommand> menuEditSortCommandList) {
        if (!CollectionUtils.isEmpty(menuEditSortCommandList)) {
            menuEditSortCommandList.forEach(menuEditSortCommand -> {
                AutoMenu autoMenu = this.autoMenuMapper.selectByPrimaryKey(menuEditSortCommand.getId());
                autoMenu.setSort(menuEditSortCommand.getSort().intValue());
                this.autoMenuMapper.updateByPrimaryKeySelective(autoMenu);
            });
        }
    }

    /**
     * Builds the subtree under topId recursively from a flat list. An entry is skipped when its
     * pId (0 when null) differs from topId. Kept entries stay in list order and get their own
     * children as subs. Returns null, not an empty list, when nothing is kept, so leaves carry
     * subs == null. Example: ids 1 (pId 0), 2 (pId 1) and 3 (pId 0) with topId 0 give
     * [1{subs:[2]}, 3]. Each level rescans the whole list.
     */
    private List<MenuDTO> getTreeList(Long topId, List<MenuDTO> menuDtoList) {
        List<MenuDTO> resultList = new ArrayList<>();
        for (MenuDTO treeEntity : menuDtoList) {
            Long parentId = treeEntity.getPId();
            if (!topId.equals(parentId == null ? Long.valueOf(0L) : parentId)) {
                continue;
            }
            resultList.add(treeEntity);
        }

        // Children are attached to the same DTO objects held in menuDtoList, so the caller's flat
        // list sees subs set as well. The pId links must not form a cycle, or this recursion never
        // ends.
        for (MenuDTO e : resultList) {
            e.setSubs(getTreeList(e.getId(), menuDtoList));
        }
        if (resultList.size() == 0) {
            return null;
        }
        return resultList;
    }

    /**
     * Flattens a tree built by getTreeList into ids in pre-order: each node's id, then the ids of
     * its subtree. Null or empty input gives an empty ArrayList, which delete relies on when it
     * appends the root id. Example: [6{subs:[7]}, 8] gives [6, 7, 8].
     */
    private static List<Long> getSonIds(List<MenuDTO> menuDTOS) {
        List<Long> menuIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(menuDTOS)) {
            menuDTOS.forEach(menuDTO -> {
                menuIds.add(menuDTO.getId());
                if (menuDTO.getSubs() != null) {
                    List<Long> ids = getSonIds(menuDTO.getSubs());
                    menuIds.addAll(ids);
                }
            });
        }
        return menuIds;
    }

}
