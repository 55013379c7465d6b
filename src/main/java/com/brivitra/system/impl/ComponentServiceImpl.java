/*
 * Manages permission components, each built from one privilege module paired with one privilege
 * operation, together with the link rows that tie a component to terminals and interfaces. list
 * pages through components and fills in each one's terminal ids and interface details. add either
 * creates a component or, when the module/operation pair already exists, appends only the links
 * not yet present. edit rewrites the component and reconciles both link tables against the
 * command's lists, and delete removes the component plus its rows in six link tables.
 * componentByRoleIdList marks which components a role holds and which of their terminals have
 * menus. Each write method runs in one Spring transaction that rolls back on any exception, so a
 * failure leaves no partial link changes.
 */
package com.brivitra.system.impl;

import com.brivitra.config.dao.AutoConstantPrivilegeModuleMapper;
import com.brivitra.config.dao.AutoConstantPrivilegeOperationMapper;
import com.brivitra.config.dao.model.AutoConstantPrivilegeModule;
import com.brivitra.config.dao.model.AutoConstantPrivilegeOperation;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.dao.AutoComponentHasInterfaceMapper;
import com.brivitra.security.dao.AutoComponentMapper;
import com.brivitra.security.dao.AutoFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasViewRangeMapper;
import com.brivitra.security.dao.AutoInterfaceMapper;
import com.brivitra.security.dao.AutoMenuHasComponentMapper;
import com.brivitra.security.dao.AutoMenuMapper;
import com.brivitra.security.dao.AutoRoleHasComponentMapper;
import com.brivitra.security.dao.AutoTerminalHasComponentMapper;
import com.brivitra.security.dao.model.AutoComponent;
import com.brivitra.security.dao.model.AutoComponentExample;
import com.brivitra.security.dao.model.AutoComponentHasInterface;
import com.brivitra.security.dao.model.AutoComponentHasInterfaceExample;
import com.brivitra.security.dao.model.AutoInterface;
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
import com.brivitra.security.dao.model.AutoTerminalHasComponent;
import com.brivitra.security.dao.model.AutoTerminalHasComponentExample;
import com.brivitra.system.ComponentService;
import com.brivitra.system.command.ComponentAddCommand;
import com.brivitra.system.command.ComponentEditCommand;
import com.brivitra.system.command.ComponentListCommand;
import com.brivitra.system.dto.ComponentByRoleIdDTO;
import com.brivitra.system.dto.ComponentDTO;
import com.brivitra.system.dto.InterfaceInComponentDTO;
import com.brivitra.system.dto.TerminalDTO;
import com.brivitra.system.exception.ComponentHadExitException;
import com.brivitra.system.exception.ComponentNoExitException;
import com.triman.mybatis.generator.plugin.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class ComponentServiceImpl implements ComponentService {

    /**
     * Every mapper is field-injected by Spring; the service keeps no other state, so its methods
     * share only the database rows they read and write.
     */
    @Autowired
    private AutoComponentMapper autoComponentMapper;
    @Autowired
    private AutoTerminalHasComponentMapper autoTerminalHasComponentMapper;
    @Autowired
    private AutoComponentHasInterfaceMapper autoComponentHasInterfaceMapper;
    @Autowired
    private AutoInterfaceMapper autoInterfaceMapper;
    @Autowired
    private AutoInterfaceInRoleHasViewRangeMapper autoInterfaceInRoleHasViewRangeMapper;
    @Autowired
    private AutoInterfaceInRoleHasFieldMapper autoInterfaceInRoleHasFieldMapper;
    @Autowired
    private AutoFieldMapper autoFieldMapper;
    @Autowired
    private AutoConstantPrivilegeModuleMapper autoConstantPrivilegeModuleMapper;
    @Autowired
    private AutoConstantPrivilegeOperationMapper autoConstantPrivilegeOperationMapper;
    @Autowired
    private AutoRoleHasComponentMapper autoRoleHasComponentMapper;
    @Autowired
    private AutoMenuMapper autoMenuMapper;
    @Autowired
    private AutoMenuHasComponentMapper autoMenuHasComponentMapper;

    /**
     * 获取组件列表
     *
     * @param command
     * @return PageResponse<ComponentDTO>
     */
    @Override
    public PageResponse<ComponentDTO> list(ComponentListCommand command) {
        //总记录数
        long total = 0L;
        List<ComponentDTO> componentDTOS = new ArrayList<>();
        List<AutoComponent> autoComponents =  new ArrayList<>();
        AutoComponentExample autoComponentExample = new AutoComponentExample();
        autoComponentExample.setOrderByClause("code");
        Page page = new Page();
        // Page numbers are one-based: pageNO 3 with pageSize 10 gives offset (3-1)*10 = 20 and
        // limit 10, so rows 21 to 30 in code order are returned.
        page.setOffset((command.getPageNO() - 1) * command.getPageSize());
        page.setLimit(command.getPageSize());
        autoComponentExample.setPage(page);
        // Only the filters that are present are combined; when both ids are null no criteria is
        // created and every component is counted and listed.
        if (command.getModuleId() != null && command.getOperationId() == null) {
            autoComponentExample.createCriteria()
                    .andConstantPrivilegeModuleIdEqualTo(command.getModuleId());
        } else if (command.getModuleId() == null && command.getOperationId() != null) {
            autoComponentExample.createCriteria()
                    .andConstantPrivilegeOperationIdEqualTo(command.getOperationId());
        } else if (command.getModuleId() != null && command.getOperationId() != null) {
            autoComponentExample.createCriteria()
                    .andConstantPrivilegeOperationIdEqualTo(command.getOperationId())
                    .andConstantPrivilegeModuleIdEqualTo(command.getModuleId());
        }
        // The count uses the same example as the select below, so total reflects the
        // module/operation filter.
        total = autoComponentMapper.countByExample(autoComponentExample);
        // With no matching rows the response carries a null list rather than an empty one, and the
        // select and the per-row lookups are skipped.
        if (total == 0L) {
            //返回空响应
            return new PageResponse<>(total, null);
        }
        autoComponents = autoComponentMapper.selectByExample(autoComponentExample);
        autoComponents.forEach(autoComponent -> {
            ComponentDTO componentDTO = new ComponentDTO();
            // copyProperties fills the same-named properties; the module and operation ids are
            // then set by hand because the DTO names them differently from the entity's
            // constantPrivilege getters.
            BeanUtils.copyProperties(autoComponent, componentDTO);
            componentDTO.setModuleId(autoComponent.getConstantPrivilegeModuleId());
            componentDTO.setOperationId(autoComponent.getConstantPrivilegeOperationId());
            //设置组件应用终端列表
            AutoTerminalHasComponentExample autoTerminalHasComponentExample = new AutoTerminalHasComponentExample();
            autoTerminalHasComponentExample.createCriteria()
                    .andComponentIdEqualTo(autoComponent.getId());
            // Each component costs one query for its terminal links and one for its interface
            // links, plus one primary-key lookup per linked interface, so a page of n components
            // runs at least 2n extra queries.
            List<AutoTerminalHasComponent> autoTerminalHasComponents = autoTerminalHasComponentMapper.selectByExample(autoTerminalHasComponentExample);
            List<Long> terminalIdList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(autoTerminalHasComponents)) {
                autoTerminalHasComponents.forEach(autoTerminalHasComponent -> {
                    terminalIdList.add(autoTerminalHasComponent.getTerminalId());
                });
            }
            // A component with no terminal links gets an empty list, never null.
            componentDTO.setTerminalIdList(terminalIdList);
            //设置组件接口列表
            List<InterfaceInComponentDTO> interfaceIdList = new ArrayList<>();
            AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
            autoComponentHasInterfaceExample.createCriteria()
                    .andComponentIdEqualTo(autoComponent.getId());
            List<AutoComponentHasInterface> autocomponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
            if (!CollectionUtils.isEmpty(autocomponentHasInterfaces)) {
                autocomponentHasInterfaces.forEach(autocomponentHasInterface -> {
                    InterfaceInComponentDTO interfaceInComponentDTO =new InterfaceInComponentDTO();
                    // If the linked interface row no longer exists, an empty DTO is still added,
                    // so the list length always equals the number of link rows.
                    AutoInterface autoInterface = autoInterfaceMapper.selectByPrimaryKey(autocomponentHasInterface.getInterfaceId());
                    if (autoInterface != null) {
                        BeanUtils.copyProperties(autoInterface, interfaceInComponentDTO);
                    }
                    interfaceIdList.add(interfaceInComponentDTO);
                });
            }
            componentDTO.setInterfaceIdList(interfaceIdList);
            componentDTOS.add(componentDTO);
        });
        // total is the filtered count over all pages, while the list holds only the current page.
        return new PageResponse<>(total, componentDTOS);
    }

    /**
     * 添加资源组件
     *
     * @param command
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(ComponentAddCommand command) {
        // Finds components already built from this exact module/operation pair; the result decides
        // between creating a new component and extending the first existing one.
        AutoComponentExample autoComponentExample = new AutoComponentExample();
        autoComponentExample.createCriteria()
                .andConstantPrivilegeModuleIdEqualTo(command.getModuleId())
                .andConstantPrivilegeOperationIdEqualTo(command.getOperationId());
        List<AutoComponent> autoComponents = autoComponentMapper.selectByExample(autoComponentExample);
        // Gets a 1 for each link inserted in the existing-component branch and stays empty in the
        // create branch; it serves only as a flag for the check at the end of the method.
        List<Integer> numbers = new ArrayList<>();
        //组件表中不存在相同资源
        if (CollectionUtils.isEmpty(autoComponents)) {
            AutoComponent autoComponent = new AutoComponent();
            autoComponent.setConstantPrivilegeModuleId(command.getModuleId());
            autoComponent.setConstantPrivilegeOperationId(command.getOperationId());
            //设置组件名和组件编码行为
            AutoConstantPrivilegeOperation autoConstantPrivilegeOperation = autoConstantPrivilegeOperationMapper.selectByPrimaryKey(command.getOperationId());
            AutoConstantPrivilegeModule autoConstantPrivilegeModule = autoConstantPrivilegeModuleMapper.selectByPrimaryKey(command.getModuleId());
            if (autoConstantPrivilegeOperation != null && autoConstantPrivilegeModule != null) {
                autoComponent.setName(autoConstantPrivilegeModule.getName() + autoConstantPrivilegeOperation.getName());
                autoComponent.setCode(autoConstantPrivilegeModule.getCode() + ":" + autoConstantPrivilegeOperation.getCode());
            }
            autoComponent.setIsRoute(command.getIsRoute());
            // The link rows below take autoComponent.getId(), so they depend on this insert
            // writing the generated key back onto the object.
            autoComponentMapper.insertSelective(autoComponent);
            // In the create branch every requested terminal and interface id is linked with no
            // duplicate check; both lists must be non-null or forEach throws and the whole insert
            // rolls back.
            command.getTerminalIdList().forEach(terminalId -> {
                AutoTerminalHasComponent autoTerminalHasComponent = new AutoTerminalHasComponent();
                autoTerminalHasComponent.setComponentId(autoComponent.getId());
                autoTerminalHasComponent.setTerminalId(terminalId);
                autoTerminalHasComponentMapper.insertSelective(autoTerminalHasComponent);
            });
            command.getInterfaceIdList().forEach(interfaceId -> {
                AutoComponentHasInterface autoComponentHasInterface = new AutoComponentHasInterface();
                autoComponentHasInterface.setComponentId(autoComponent.getId());
                autoComponentHasInterface.setInterfaceId(interfaceId);
                autoComponentHasInterfaceMapper.insertSelective(autoComponentHasInterface);
            });
        } else {
            //组件表中存在相同资源
            AutoTerminalHasComponentExample autoTerminalHasComponentExample = new AutoTerminalHasComponentExample();
            // Only the first matching component is extended, even if more than one row has this
            // module/operation pair.
            autoTerminalHasComponentExample.createCriteria()
                    .andComponentIdEqualTo(autoComponents.get(0).getId());
            List<AutoTerminalHasComponent> autoTerminalHasComponents = autoTerminalHasComponentMapper.selectByExample(autoTerminalHasComponentExample);
            List<Long> terminals = new ArrayList<>();
            // Existing terminal ids are collected so that only ids not yet linked get a new row;
            // e.g. existing [1,2] and requested [2,3] insert only terminal 3 and record one 1 in
            // numbers.
            autoTerminalHasComponents.forEach(autoTerminalHasComponent -> {
                terminals.add(autoTerminalHasComponent.getTerminalId());
            });
            //以下相同接口或者应用终端组件表关系表中不存在直接添加,存在不做操作
            command.getTerminalIdList().forEach(terminalId -> {
                if (!terminals.contains(terminalId)) {
                    AutoTerminalHasComponent autoTerminalHasComponent = new AutoTerminalHasComponent();
                    autoTerminalHasComponent.setComponentId(autoComponents.get(0).getId());
                    autoTerminalHasComponent.setTerminalId(terminalId);
                    autoTerminalHasComponentMapper.insertSelective(autoTerminalHasComponent);
                    numbers.add(1);
                }
            });
            // The interface links go through the same check against the ids already linked to this
            // component.
            AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
            autoComponentHasInterfaceExample.createCriteria()
                    .andComponentIdEqualTo(autoComponents.get(0).getId());
            List<AutoComponentHasInterface> autoComponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
            List<Long> interfaces = new ArrayList<>();
            autoComponentHasInterfaces.forEach(autocomponentHasInterface -> {
                interfaces.add(autocomponentHasInterface.getInterfaceId());
            });
            command.getInterfaceIdList().forEach(interfaceId -> {
                if (!interfaces.contains(interfaceId)) {
                    AutoComponentHasInterface autoComponentHasInterface = new AutoComponentHasInterface();
                    autoComponentHasInterface.setComponentId(autoComponents.get(0).getId());
                    autoComponentHasInterface.setInterfaceId(interfaceId);
                    autoComponentHasInterfaceMapper.insertSelective(autoComponentHasInterface);
                    numbers.add(1);
                }
            });
        }
        // An existing component to which nothing new was linked is a repeat.
        if (!CollectionUtils.isEmpty(autoComponents) && !numbers.contains(1)) {
            // Reached only when the pair already existed and every requested terminal and
            // interface was already linked, which includes the case of two empty request lists.
            throw new ComponentHadExitException();
        }
    }

    /**
     * 编辑资源组件
     *
     * @param command
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void edit(ComponentEditCommand command) {
        // A missing id aborts before any write, so nothing is changed.
        AutoComponent autoComponent = autoComponentMapper.selectByPrimaryKey(command.getId());
        if (autoComponent == null) {
            //组件不存在
            throw new ComponentNoExitException();
        }
        // Module and operation are overwritten from the command, and name and code are rebuilt
        // exactly as in add.
        autoComponent.setConstantPrivilegeOperationId(command.getOperationId());
        autoComponent.setConstantPrivilegeModuleId(command.getModuleId());
        AutoConstantPrivilegeOperation autoConstantPrivilegeOperation = autoConstantPrivilegeOperationMapper.selectByPrimaryKey(command.getOperationId());
        AutoConstantPrivilegeModule autoConstantPrivilegeModule = autoConstantPrivilegeModuleMapper.selectByPrimaryKey(command.getModuleId());
        if (autoConstantPrivilegeOperation != null && autoConstantPrivilegeModule != null) {
            autoComponent.setName(autoConstantPrivilegeModule.getName() + autoConstantPrivilegeOperation.getName());
            autoComponent.setCode(autoConstantPrivilegeModule.getCode() + ":" + autoConstantPrivilegeOperation.getCode());
        }
        autoComponent.setIsRoute(command.getIsRoute());
        // The row was loaded from the database, so if either lookup found nothing it still carries
        // the previously stored name and code, and those are written back unchanged.
        autoComponentMapper.updateByPrimaryKeySelective(autoComponent);
        //组件终端关联表中存在数据,修改或者删除原来的终端，添加新的终端
        AutoTerminalHasComponentExample autoTerminalHasComponentExample = new AutoTerminalHasComponentExample();
        autoTerminalHasComponentExample.createCriteria()
                .andComponentIdEqualTo(command.getId());
        List<AutoTerminalHasComponent> autoTerminalHasComponents = autoTerminalHasComponentMapper.selectByExample(autoTerminalHasComponentExample);
        // Reconciles terminal links against the command list: existing ids missing from the
        // request are deleted, ids present in both are kept and struck from the request list, and
        // whatever remains in the request list is inserted. E.g. existing [1,2] and requested
        // [2,3]: 1 is deleted, 2 is kept, 3 is inserted.
        List<Long> terminalIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(autoTerminalHasComponents)) {
            autoTerminalHasComponents.forEach(autoTerminalHasComponent -> {
                terminalIds.add(autoTerminalHasComponent.getTerminalId());
            });
            terminalIds.forEach(terminalId -> {
                if (!command.getTerminalIdList().contains(terminalId)) {
                    AutoTerminalHasComponentExample terminalHasComponentExample = new AutoTerminalHasComponentExample();
                    terminalHasComponentExample.createCriteria()
                            .andComponentIdEqualTo(command.getId())
                            .andTerminalIdEqualTo(terminalId);
                    // Re-queries the link by component and terminal to get its primary key, then
                    // deletes the first match.
                    List<AutoTerminalHasComponent> terminalHasComponents = autoTerminalHasComponentMapper.selectByExample(terminalHasComponentExample);
                    autoTerminalHasComponentMapper.deleteByPrimaryKey(terminalHasComponents.get(0).getId());
                } else {
                    AutoTerminalHasComponentExample terminalHasComponentExample = new AutoTerminalHasComponentExample();
                    terminalHasComponentExample.createCriteria()
                            .andComponentIdEqualTo(command.getId())
                            .andTerminalIdEqualTo(terminalId);
                    List<AutoTerminalHasComponent> terminalHasComponents = autoTerminalHasComponentMapper.selectByExample(terminalHasComponentExample);
                    // The kept row is written back as it was read, with no values changed.
                    autoTerminalHasComponentMapper.updateByPrimaryKeySelective(terminalHasComponents.get(0));
                    // Removing through the iterator changes the caller's command object;
                    // afterwards its list holds only ids with no existing link, which is what the
                    // insert step relies on. Every occurrence of the id is removed, so an id
                    // requested twice is not inserted again.
                    Iterator<Long> iterator = command.getTerminalIdList().iterator();
                    Long id;
                    while (iterator.hasNext()) {
                        id = iterator.next();
                        if (id.equals(terminalId)) {
                            iterator.remove();
                        }
                    }
                }
            });
            // Only the ids left after the removals above are new and need a link row.
            if (!CollectionUtils.isEmpty(command.getTerminalIdList())) {
                command.getTerminalIdList().forEach(terminalId -> {
                    AutoTerminalHasComponent autoTerminalHasComponent = new AutoTerminalHasComponent();
                    autoTerminalHasComponent.setComponentId(command.getId());
                    autoTerminalHasComponent.setTerminalId(terminalId);
                    autoTerminalHasComponentMapper.insertSelective(autoTerminalHasComponent);
                });
            }
        } else {
            // With no existing links every requested terminal is inserted; a null list here would
            // throw and roll back the component update too.
            command.getTerminalIdList().forEach(terminalId -> {
                AutoTerminalHasComponent autoTerminalHasComponent = new AutoTerminalHasComponent();
                autoTerminalHasComponent.setComponentId(command.getId());
                autoTerminalHasComponent.setTerminalId(terminalId);
                autoTerminalHasComponentMapper.insertSelective(autoTerminalHasComponent);
            });
        }
        //组件接口关联表中存在数据,修改或者删除原来的接口，添加新的接口
        AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
        autoComponentHasInterfaceExample.createCriteria()
                .andComponentIdEqualTo(command.getId());
        // The same delete, keep and insert reconciliation runs for interface links, again emptying
        // matched ids out of command.getInterfaceIdList().
        List<AutoComponentHasInterface> autocomponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
        List<Long> interfaceIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(autocomponentHasInterfaces)) {
            autocomponentHasInterfaces.forEach(autocomponentHasInterface -> {
                interfaceIds.add(autocomponentHasInterface.getInterfaceId());
            });
            interfaceIds.forEach(interfaceId -> {
                // An interface dropped from the request loses its link row; e.g. existing [4,5]
                // and requested [5] delete only the link to 4.
                if (!command.getInterfaceIdList().contains(interfaceId)) {
                    AutoComponentHasInterfaceExample componentHasInterfaceExample = new AutoComponentHasInterfaceExample();
                    componentHasInterfaceExample.createCriteria()
                            .andComponentIdEqualTo(command.getId())
                            .andInterfaceIdEqualTo(interfaceId);
                    List<AutoComponentHasInterface> componentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(componentHasInterfaceExample);
                    autoComponentHasInterfaceMapper.deleteByPrimaryKey(componentHasInterfaces.get(0).getId());
                } else {
                    AutoComponentHasInterfaceExample componentHasInterfaceExample = new AutoComponentHasInterfaceExample();
                    componentHasInterfaceExample.createCriteria()
                            .andComponentIdEqualTo(command.getId())
                            .andInterfaceIdEqualTo(interfaceId);
                    List<AutoComponentHasInterface> autoComponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(componentHasInterfaceExample);
                    autoComponentHasInterfaceMapper.updateByPrimaryKeySelective(autoComponentHasInterfaces.get(0));
                    Iterator<Long> iterator = command.getInterfaceIdList().iterator();
                    Long id;
                    while (iterator.hasNext()) {
                        id = iterator.next();
                        if (id.equals(interfaceId)) {
                            iterator.remove();
                        }
                    }
                }
            });
            // After the loop above, the list contains only interfaces that were not linked before.
            if (!CollectionUtils.isEmpty(command.getInterfaceIdList())) {
                command.getInterfaceIdList().forEach(interfaceIdList -> {
                    AutoComponentHasInterface autocomponentHasInterface = new AutoComponentHasInterface();
                    autocomponentHasInterface.setComponentId(command.getId());
                    autocomponentHasInterface.setInterfaceId(interfaceIdList);
                    autoComponentHasInterfaceMapper.insertSelective(autocomponentHasInterface);
                });
            }
        } else {
            // With no existing links every requested interface is inserted.
            command.getInterfaceIdList().forEach(interfaceId -> {
                AutoComponentHasInterface autocomponentHasInterface = new AutoComponentHasInterface();
                autocomponentHasInterface.setComponentId(command.getId());
                autocomponentHasInterface.setInterfaceId(interfaceId);
                autoComponentHasInterfaceMapper.insertSelective(autocomponentHasInterface);
            });
        }
    }

    /**
     * 删除组件
     *
     * @param id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) {
        // The component row goes first and its link rows after; all steps share one transaction,
        // so a failure in any of them undoes the component deletion as well. An unknown id simply
        // deletes nothing.
        autoComponentMapper.deleteByPrimaryKey(id);
        //删除菜单组件关联表中的此组件
        AutoMenuHasComponentExample autoMenuHasComponentExample = new AutoMenuHasComponentExample();
        autoMenuHasComponentExample.createCriteria()
                .andComponentIdEqualTo(id);
        // Each link table is cleared by selecting the matching rows and deleting them one at a
        // time by primary key, costing one query plus one delete per row.
        List<AutoMenuHasComponent> autoMenuHasComponents = autoMenuHasComponentMapper.selectByExample(autoMenuHasComponentExample);
        if (!CollectionUtils.isEmpty(autoMenuHasComponents)) {
            autoMenuHasComponents.forEach(autoMenuHasComponent -> {
                autoMenuHasComponentMapper.deleteByPrimaryKey(autoMenuHasComponent.getId());
            });
        }
        //删除组件接口关联表中的此组件
        AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
        // Removes the interfaces linked to this component; the interface rows themselves are left
        // in place.
        autoComponentHasInterfaceExample.createCriteria()
                .andComponentIdEqualTo(id);
        List<AutoComponentHasInterface> autoComponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
        if (!CollectionUtils.isEmpty(autoComponentHasInterfaces)) {
            autoComponentHasInterfaces.forEach(autoComponentHasInterface -> {
                autoComponentHasInterfaceMapper.deleteByPrimaryKey(autoComponentHasInterface.getId());
            });
        }
        //删除角色组件关联表中的此组件
        AutoRoleHasComponentExample autoRoleHasComponentExample =new AutoRoleHasComponentExample();
        // Roles that were granted this component lose that grant.
        autoRoleHasComponentExample.createCriteria()
                .andComponentIdEqualTo(id);
        List<AutoRoleHasComponent> autoRoleHasComponents = autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        if(!CollectionUtils.isEmpty(autoRoleHasComponents)){
            autoRoleHasComponents.forEach(autoRoleHasComponent -> {
                autoRoleHasComponentMapper.deleteByPrimaryKey(autoRoleHasComponent.getId());
            });
        }
        //删除角色接口关联表中的此组件
        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample =new AutoInterfaceInRoleHasViewRangeExample();
        // View-range and field permission rows also carry a component id, so every role-specific
        // interface setting tied to this component is removed too.
        autoInterfaceInRoleHasViewRangeExample.createCriteria()
                .andComponentIdEqualTo(id);
        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRanges = autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
        if(!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRanges)){
            autoInterfaceInRoleHasViewRanges.forEach(autoInterfaceInRoleHasViewRange -> {
                autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRange.getId());
            });
        }
        //删除角色字段关联表中的此组件
        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample =new AutoInterfaceInRoleHasFieldExample();
        autoInterfaceInRoleHasFieldExample.createCriteria()
                .andComponentIdEqualTo(id);
        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFields = autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample);
        if(!CollectionUtils.isEmpty(autoInterfaceInRoleHasFields)){
            autoInterfaceInRoleHasFields.forEach(autoInterfaceInRoleHasField -> {
                autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasField.getId());
            });
        }
        //删除组件终端关联表中的此组件
        AutoTerminalHasComponentExample autoTerminalHasComponentExample = new AutoTerminalHasComponentExample();
        // Terminal links are the last rows cleared; the terminals themselves remain.
        autoTerminalHasComponentExample.createCriteria()
                .andComponentIdEqualTo(id);
        List<AutoTerminalHasComponent> autoTerminalHasComponents = autoTerminalHasComponentMapper.selectByExample(autoTerminalHasComponentExample);
        if (!CollectionUtils.isEmpty(autoTerminalHasComponents)) {
            autoTerminalHasComponents.forEach(autoTerminalHasComponent -> {
                autoTerminalHasComponentMapper.deleteByPrimaryKey(autoTerminalHasComponent.getId());
            });
        }
    }

    /**
     * 某角色下的组件列表
     *
     * @return
     */
    @Override
    public List<ComponentByRoleIdDTO> componentByRoleIdList(Long roleId) {
        // Collects the ids of components linked to the role, then walks every component in code
        // order and flags each one as used (1) or not (0) for that role.
        AutoRoleHasComponentExample autoRoleHasComponentExample = new AutoRoleHasComponentExample();
        autoRoleHasComponentExample.createCriteria().andRoleIdEqualTo(roleId);
        List<AutoRoleHasComponent> autoRoleHasComponents = autoRoleHasComponentMapper.selectByExample(autoRoleHasComponentExample);
        List<ComponentByRoleIdDTO> componentByRoleIdDTOS = new ArrayList<>();
        List<Long> componentIds = new ArrayList<>();
        List<Long> componentIdList = new ArrayList<>();
        AutoComponentExample autoComponentExample = new AutoComponentExample();
        autoComponentExample.setOrderByClause("code");
        // All components are loaded regardless of role; the role only sets the isUsed flag, e.g. a
        // role linked to component 5 yields isUsed 1 for component 5 and 0 for all others.
        List<AutoComponent> autoComponents = autoComponentMapper.selectByExample(autoComponentExample);
        if (!CollectionUtils.isEmpty(autoRoleHasComponents)) {
            autoRoleHasComponents.forEach(autoRoleHasComponent -> {
                componentIds.add(autoRoleHasComponent.getComponentId());
            });
        }
        if (!CollectionUtils.isEmpty(autoComponents)) {
            autoComponents.forEach(component -> {
                componentIdList.add(component.getId());
            });
        }
        // componentIdList keeps the code order from the select, so the result is sorted by code.
        componentIdList.forEach(componentId -> {
            ComponentByRoleIdDTO componentByRoleIdDTO = new ComponentByRoleIdDTO();
            // Reloads the row by primary key and copies its same-named properties into the DTO.
            AutoComponent autoComponent = autoComponentMapper.selectByPrimaryKey(componentId);
            BeanUtils.copyProperties(autoComponent, componentByRoleIdDTO);
            List<TerminalDTO> terminalList = new ArrayList<>();
            // A component linked to the role more than once is still flagged 1 only once, since
            // contains just tests membership.
            if (componentIds.contains(componentId)) {
                componentByRoleIdDTO.setIsUsed((byte) 1);
            } else {
                componentByRoleIdDTO.setIsUsed((byte) 0);
            }
            // Lists the component's terminals; a terminal is flagged used (1) when at least one
            // menu row belongs to it, regardless of role or component.
            AutoTerminalHasComponentExample autoTerminalHasComponentExample = new AutoTerminalHasComponentExample();
            autoTerminalHasComponentExample.createCriteria().andComponentIdEqualTo(componentId);
            List<AutoTerminalHasComponent> autoTerminalHasComponents = autoTerminalHasComponentMapper.selectByExample(autoTerminalHasComponentExample);
            if (!CollectionUtils.isEmpty(autoTerminalHasComponents)) {
                autoTerminalHasComponents.forEach(autoTerminalHasComponent -> {
                    TerminalDTO terminalDTO = new TerminalDTO();
                    terminalDTO.setId(autoTerminalHasComponent.getTerminalId());
                    AutoMenuExample autoMenuCopyExample = new AutoMenuExample();
                    autoMenuCopyExample.createCriteria().andTerminalIdEqualTo(autoTerminalHasComponent.getTerminalId());
                    // One menu query runs per terminal link of each component, so the same
                    // terminal is queried again for every component it serves.
                    List<AutoMenu> autoMenuCopies = autoMenuMapper.selectByExample(autoMenuCopyExample);
                    if(!CollectionUtils.isEmpty(autoMenuCopies)){
                        terminalDTO.setIsUsed((byte) 1);
                    }else{
                        terminalDTO.setIsUsed((byte) 0);
                    }
                    terminalList.add(terminalDTO);
                });
            }
            // A component with no terminal links gets an empty terminal list.
            componentByRoleIdDTO.setTerminalList(terminalList);
            componentByRoleIdDTOS.add(componentByRoleIdDTO);
        });
        // With no components at all the method returns null, not an empty list, so callers must
        // handle null.
        if (CollectionUtils.isEmpty(componentByRoleIdDTOS)) {
            return null;
        }
        return componentByRoleIdDTOS;
    }
}
