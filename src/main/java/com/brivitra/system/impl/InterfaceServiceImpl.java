/*
 * Manages API interface records and the permission fields attached to each. list pages through
 * interfaces with optional name and url filters and attaches each interface's fields. add and edit
 * create or reconcile fields from module/term id pairs, building each field's name and code from
 * the matching module and term rows. delete removes an interface together with its component
 * links, view ranges, role-field links and fields. listInterface gathers, for one role and
 * component, each linked interface with its fields' role flags and view-range ids. Every write
 * method runs in one transaction that rolls back on any exception.
 */
package com.brivitra.system.impl;

import com.brivitra.config.dao.AutoConstantPrivilegeModuleMapper;
import com.brivitra.config.dao.AutoConstantPrivilegeTermMapper;
import com.brivitra.config.dao.model.AutoConstantPrivilegeModule;
import com.brivitra.config.dao.model.AutoConstantPrivilegeTerm;
import com.brivitra.constant.IsSystemEnum;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.dao.AutoComponentHasInterfaceMapper;
import com.brivitra.security.dao.AutoFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasViewRangeMapper;
import com.brivitra.security.dao.AutoInterfaceMapper;
import com.brivitra.security.dao.AutoRoleHasComponentMapper;
import com.brivitra.security.dao.model.AutoComponentHasInterface;
import com.brivitra.security.dao.model.AutoComponentHasInterfaceExample;
import com.brivitra.security.dao.model.AutoField;
import com.brivitra.security.dao.model.AutoFieldExample;
import com.brivitra.security.dao.model.AutoInterface;
import com.brivitra.security.dao.model.AutoInterfaceExample;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasField;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasFieldExample;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRange;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRangeExample;
import com.brivitra.system.InterfaceService;
import com.brivitra.system.command.FieldCommand;
import com.brivitra.system.command.InterfaceAddCommand;
import com.brivitra.system.command.InterfaceEditCommand;
import com.brivitra.system.command.InterfaceListCommand;
import com.brivitra.system.dto.FieldDTO;
import com.brivitra.system.dto.FieldInComponentDTO;
import com.brivitra.system.dto.InterfaceDTO;
import com.brivitra.system.dto.InterfaceInComponentDTO;
import com.brivitra.system.exception.InterfaceHadExitException;
import com.brivitra.system.exception.InterfaceNoExitException;
import com.triman.mybatis.generator.plugin.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 *
 * @description: 接口实现
 **/
@Service
public class InterfaceServiceImpl implements InterfaceService {

    /**
     * Interface rows; every public method reads or writes them.
     */
    @Autowired
    private AutoInterfaceMapper autoInterfaceMapper;

    /**
     * Permission field rows, each tied to one interface and one module/term pair.
     */
    @Autowired
    private AutoFieldMapper autoFieldMapper;

    /**
     * Module rows, looked up by id in add and edit to build a field's name and code.
     */
    @Autowired
    private AutoConstantPrivilegeModuleMapper autoConstantPrivilegeModuleMapper;

    /**
     * Term rows, looked up by id alongside the module row to finish a field's name and code.
     */
    @Autowired
    private AutoConstantPrivilegeTermMapper autoConstantPrivilegeTermMapper;

    /**
     * Role-to-field links carrying hidden, readonly and searchable flags; delete clears them and
     * listInterface reads them.
     */
    @Autowired
    private AutoInterfaceInRoleHasFieldMapper autoInterfaceInRoleHasFieldMapper;

    /**
     * Role view-range links per interface and component; delete clears them and listInterface
     * collects their view-range ids.
     */
    @Autowired
    private AutoInterfaceInRoleHasViewRangeMapper autoInterfaceInRoleHasViewRangeMapper;

    /**
     * Component-to-interface links; listInterface walks them and delete removes them.
     */
    @Autowired
    private AutoComponentHasInterfaceMapper autoComponentHasInterfaceMapper;

    @Autowired
    private AutoRoleHasComponentMapper autoRoleHasComponentMapper;
    /**
     * Counts the matching interfaces, then loads one page and runs one extra query per interface
     * to attach its fields.
     */
    @Override
    public PageResponse<InterfaceDTO> list(InterfaceListCommand command) {

        //总数
        long total=0L;
        //接口dto
        List<InterfaceDTO> interfaceDTOS=new ArrayList<>();
        //接口
        List<AutoInterface> autoInterfaces=new ArrayList<>();

        // The same example object, with its paging and criteria, is passed to both the count and
        // the select.
        AutoInterfaceExample autoInterfaceExample = new AutoInterfaceExample();
        // Sorts by the url column, so page boundaries follow url order.
        autoInterfaceExample.setOrderByClause("url");
        //分页
        Page page=new Page();
        // pageNO is 1-based: pageNO 3 with pageSize 10 gives offset 20 and limit 10, so rows 21 to
        // 30; pageNO 0 would give a negative offset.
        page.setOffset((command.getPageNO()-1)*command.getPageSize());
        page.setLimit(command.getPageSize());
        autoInterfaceExample.setPage(page);
        //1.名称不为空，url为空
        if(command.getName()!=null&&command.getUrl()==null){
            // Each filter is a substring match wrapped in '%'. If both name and url are null, no
            // criteria are added and every interface is counted and listed.
            autoInterfaceExample.createCriteria().andNameLike('%'+command.getName()+'%');

        }else if(command.getName()==null&&command.getUrl()!=null){
            //2.名称为空，url不为空
            autoInterfaceExample.createCriteria().andUrlLike('%'+command.getUrl()+'%');

        }else if(command.getName()!=null&&command.getUrl()!=null){
            //3.都不为空
            autoInterfaceExample.createCriteria().andUrlLike('%'+command.getUrl()+'%').andNameLike('%'+command.getName()+'%');

        }

        //查询总数
        total=autoInterfaceMapper.countByExample(autoInterfaceExample);

        // With no matches the response carries the total 0 and a null list, not an empty one, and
        // the page query is skipped.
        if(total==0){
            return new PageResponse<>(total, null);
        }
        //查询返回结果
        autoInterfaces=autoInterfaceMapper.selectByExample(autoInterfaceExample);

        //实体转dto
        interfaceDTOS=toInterfaceDtos(autoInterfaces);

        // Runs one field query per interface on the page, so a page of 10 costs 10 extra queries.
        interfaceDTOS.forEach(interfaceDTO -> {
            //查询权限字段
            AutoFieldExample autoFieldExample = new AutoFieldExample();
            autoFieldExample.createCriteria().andInterfaceIdEqualTo(interfaceDTO.getId());
            // Loads every field row whose interface id equals this interface's id.
            List<AutoField> autoFields = autoFieldMapper.selectByExample(autoFieldExample);
            List<FieldDTO> fieldDTOS=new ArrayList<>();
            //实体转dto
            if(!CollectionUtils.isEmpty(autoFields)){
                autoFields.forEach(autoField -> {
                    FieldDTO fieldDTO = new FieldDTO();
                    BeanUtils.copyProperties(autoField, fieldDTO);
                    // copyProperties matches properties by name, so the entity's constantPrivilege
                    // module and term ids are mapped onto moduleId and termId by hand.
                    fieldDTO.setModuleId(autoField.getConstantPrivilegeModuleId());
                    fieldDTO.setTermId(autoField.getConstantPrivilegeTermId());
                    fieldDTOS.add(fieldDTO);
                });
            }
            // Interfaces with no fields get an empty list rather than null.
            interfaceDTO.setFieldDTOS(fieldDTOS);
        });


        return new PageResponse<>(total, interfaceDTOS);
    }

    /**
     * Checks for the url, inserts the interface, then inserts one system field per module/term
     * pair. A failed module or term lookup rolls back the interface insert as well.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(InterfaceAddCommand command) {
        //验证url是否存在
        AutoInterfaceExample autoInterfaceUrlExample = new AutoInterfaceExample();
        // The url goes into LIKE with no '%' added, so a url without '%' or '_' counts only
        // exactly equal urls.
        autoInterfaceUrlExample.createCriteria().andUrlLike(command.getUrl());
        //查询url数量
        long total = autoInterfaceMapper.countByExample(autoInterfaceUrlExample);
        if (total > 0) {
            // Throws before anything is written, so an existing url leaves the tables unchanged.
            throw new InterfaceHadExitException();
        }

        //添加接口
        AutoInterface autoInterface=new AutoInterface();
        BeanUtils.copyProperties(command,autoInterface);
        // insertSelective writes only the non-null properties copied from the command.
        autoInterfaceMapper.insertSelective(autoInterface);

        //自动生成权限字段
        if(!CollectionUtils.isEmpty(command.getFieldList())){
            // One field row is inserted per entry in the list. Two identical entries produce two
            // rows.
            command.getFieldList().forEach(fieldCommand -> {
                AutoField autoField = new AutoField();
                //供应权限配置表id
                autoField.setConstantPrivilegeModuleId(fieldCommand.getModuleId());
                autoField.setConstantPrivilegeTermId(fieldCommand.getTermId());
                // The new field takes the interface id read back from autoInterface after the
                // insert.
                autoField.setInterfaceId(autoInterface.getId());

                //获得模块信息
                AutoConstantPrivilegeModule autoConstantPrivilegeModule = autoConstantPrivilegeModuleMapper.selectByPrimaryKey(fieldCommand.getModuleId());
                //获得操作信息
                AutoConstantPrivilegeTerm autoConstantPrivilegeTerm = autoConstantPrivilegeTermMapper.selectByPrimaryKey(fieldCommand.getTermId());
                // The name joins the module and term names with no separator, for example "Order"
                // + "View" gives "OrderView". A null module or term row throws here.
                autoField.setName(autoConstantPrivilegeModule.getName()+autoConstantPrivilegeTerm.getName());
                // Hyphens in the module code become underscores before the term code is appended:
                // "sale-order" and "view" give "sale_order_view". Hyphens in the term code are
                // kept.
                autoField.setCode(autoConstantPrivilegeModule.getCode().replace("-", "_") + "_" + autoConstantPrivilegeTerm.getCode());
                // Fields created here are flagged with IsSystemEnum.YES.
                autoField.setIsSystem(IsSystemEnum.YES.value);
                autoFieldMapper.insertSelective(autoField);
            });
        }

    }

    /**
     * Updates the interface, then reconciles its stored fields with the incoming list, matching
     * them by module/term pair. Entries found in both are dropped from the incoming list,
     * stored-only pairs are deleted, and what is left of the incoming list is inserted.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void edit(InterfaceEditCommand command) {
        //接口是否存在
        AutoInterface autoInterface = autoInterfaceMapper.selectByPrimaryKey(command.getId());
        // An unknown id throws before any write.
        if(autoInterface==null){
            throw new InterfaceNoExitException();
        }
        //修改接口
        BeanUtils.copyProperties(command,autoInterface);
        // copyProperties also copies null command properties, but a selective update skips null
        // columns, so those columns keep their stored values.
        autoInterfaceMapper.updateByPrimaryKeySelective(autoInterface);

        //查询该接口下的权限信息
        AutoFieldExample autoFieldExample = new AutoFieldExample();
        autoFieldExample.createCriteria().andInterfaceIdEqualTo(command.getId());
        // The stored fields are read after the interface update and before any field change.
        List<AutoField> autoFields = autoFieldMapper.selectByExample(autoFieldExample);

        //修改权限字段信息
        List<FieldCommand> fieldCommands=new ArrayList<>();
        //原有权限字段不为空
        if(!CollectionUtils.isEmpty(autoFields)){
            //传递过来的权限数据不为空
            if(!CollectionUtils.isEmpty(command.getFieldList())){
                //先把原来的权限字段转换为权限字段集合
                autoFields.forEach(autoField -> {
                    // Turns each stored field into a FieldCommand holding only its module and term
                    // ids, so contains and equals below compare against the incoming entries
                    // through FieldCommand's equals.
                    FieldCommand fieldCommand = new FieldCommand();
                    fieldCommand.setModuleId(autoField.getConstantPrivilegeModuleId());
                    fieldCommand.setTermId(autoField.getConstantPrivilegeTermId());
                    fieldCommands.add(fieldCommand);
                });
                //比较两个集合
                fieldCommands.forEach(fieldCommand -> {
                    //第一个集合中的元素不被第二个集合包含，则删除
                    if(!command.getFieldList().contains(fieldCommand)){
                        AutoFieldExample fieldExample = new AutoFieldExample();
                        // Deletes only the first row found for this interface and pair, so
                        // duplicate stored rows for one pair leave the others in place.
                        fieldExample.createCriteria().andInterfaceIdEqualTo(command.getId()).andConstantPrivilegeModuleIdEqualTo(fieldCommand.getModuleId()).andConstantPrivilegeTermIdEqualTo(fieldCommand.getTermId());
                        List<AutoField> fields = autoFieldMapper.selectByExample(fieldExample);
                        if(!CollectionUtils.isEmpty(fields)){
                            autoFieldMapper.deleteByPrimaryKey(fields.get(0).getId());
                        }
                    }else {
                        //两个集合中都包含该元素，修改第一个集合中的元素,从第二个集合中删除该元素
                        AutoFieldExample fieldExample = new AutoFieldExample();
                        fieldExample.createCriteria().andConstantPrivilegeModuleIdEqualTo(fieldCommand.getModuleId()).andConstantPrivilegeTermIdEqualTo(fieldCommand.getTermId());
                        List<AutoField> fields = autoFieldMapper.selectByExample(fieldExample);
                        if(!CollectionUtils.isEmpty(fields)){
                            autoFieldMapper.updateByPrimaryKeySelective(fields.get(0));
                        }

                        //从第二个集合中删除该元素
                        Iterator<FieldCommand> fieldCommandIterator = command.getFieldList().iterator();
                        // Removes through the iterator so the list can shrink while it is being
                        // walked. Every equal entry is removed, so duplicate incoming pairs
                        // collapse here.
                        while (fieldCommandIterator.hasNext()){
                            FieldCommand field = fieldCommandIterator.next();
                            if(field.equals(fieldCommand)){
                                //注意迭代器的使用
                                fieldCommandIterator.remove();
                            }
                        }

                    }
                });
                //上面比较完之后，第二个集合中将剩余的元素全部添加
                if(!CollectionUtils.isEmpty(command.getFieldList())){
                    // Only pairs absent from the stored fields remain. With stored {(1,2),(1,3)}
                    // and incoming {(1,3),(4,5)}, (1,2) is deleted, (1,3) is taken out of the
                    // list, and only (4,5) is inserted here.
                    command.getFieldList().forEach(fieldList->{
                        // New fields get the same system flag, interface id, name and code rules
                        // as in add.
                        AutoField autoField = new AutoField();
                        autoField.setIsSystem(IsSystemEnum.YES.value);
                        autoField.setInterfaceId(command.getId());
                        autoField.setConstantPrivilegeModuleId(fieldList.getModuleId());
                        autoField.setConstantPrivilegeTermId(fieldList.getTermId());
                        AutoConstantPrivilegeModule autoConstantPrivilegeModule = autoConstantPrivilegeModuleMapper.selectByPrimaryKey(fieldList.getModuleId());
                        AutoConstantPrivilegeTerm autoConstantPrivilegeTerm = autoConstantPrivilegeTermMapper.selectByPrimaryKey(fieldList.getTermId());
                        autoField.setName(autoConstantPrivilegeModule.getName()+autoConstantPrivilegeTerm.getName());
                        autoField.setCode(autoConstantPrivilegeModule.getCode().replace("-", "_") + "_" + autoConstantPrivilegeTerm.getCode());
                        // The incoming command list has been changed in place by the removals
                        // above, so the caller's list no longer holds the matched pairs.
                        autoFieldMapper.insertSelective(autoField);
                    });


                }


            }else {
                //传递过来的权限字段为空，则删除该接口下所有权限字段
                autoFields.forEach(autoField -> {
                    // An empty or null incoming list deletes every stored field of the interface.
                    // Role-field links to those fields are not touched here.
                    autoFieldMapper.deleteByPrimaryKey(autoField.getId());


                });
            }

        }
        //原有权限字段为空，添加传递过来的权限字段
        else {
            // With no stored fields this branch does the same inserts as add. A null or empty
            // incoming list changes nothing.
            if(!CollectionUtils.isEmpty(command.getFieldList())){
                command.getFieldList().forEach(fieldCommand -> {
                    AutoField autoField = new AutoField();
                    autoField.setConstantPrivilegeModuleId(fieldCommand.getModuleId());
                    autoField.setConstantPrivilegeTermId(fieldCommand.getTermId());
                    autoField.setInterfaceId(command.getId());

                    //获得模块信息
                    AutoConstantPrivilegeModule autoConstantPrivilegeModule = autoConstantPrivilegeModuleMapper.selectByPrimaryKey(fieldCommand.getModuleId());
                    //获得操作信息
                    AutoConstantPrivilegeTerm autoConstantPrivilegeTerm = autoConstantPrivilegeTermMapper.selectByPrimaryKey(fieldCommand.getTermId());
                    autoField.setName(autoConstantPrivilegeModule.getName()+autoConstantPrivilegeTerm.getName());
                    autoField.setCode(autoConstantPrivilegeModule.getCode().replace("-", "_") + "_" + autoConstantPrivilegeTerm.getCode());
                    autoField.setIsSystem(IsSystemEnum.YES.value);
                    autoFieldMapper.insertSelective(autoField);
                });
            }
        }

    }

    /**
     * Deletes the interface row first and then its dependent rows, all inside one transaction, so
     * a failure at any step leaves everything in place.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(Long id) {
        //删除接口时，要把该接口所绑定的
        //组件、视图范围、数据权限、字段权限也一并删除
        //接口
        autoInterfaceMapper.deleteByPrimaryKey(id);
        //接口与组件关联表
        AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
        // Each dependent table is cleared by selecting the matching rows and deleting them one by
        // one by primary key.
        autoComponentHasInterfaceExample.createCriteria().andInterfaceIdEqualTo(id);
        List<AutoComponentHasInterface> autoComponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
        if(!CollectionUtils.isEmpty(autoComponentHasInterfaces)){
            autoComponentHasInterfaces.forEach(autoComponentHasInterface -> {
                autoComponentHasInterfaceMapper.deleteByPrimaryKey(autoComponentHasInterface.getId());
            });
        }
        //接口视图范围关联表
        AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample = new AutoInterfaceInRoleHasViewRangeExample();
        // View-range links are removed for every role and component that refer to this interface.
        autoInterfaceInRoleHasViewRangeExample.createCriteria().andInterfaceIdEqualTo(id);
        List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRanges = autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
        if(!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRanges)){
            autoInterfaceInRoleHasViewRanges.forEach(autoInterfaceInRoleHasViewRange -> {
                autoInterfaceInRoleHasViewRangeMapper.deleteByPrimaryKey(autoInterfaceInRoleHasViewRange.getId());
                                                                        });
        }

        //接口字段权限关联表
        AutoInterfaceInRoleHasFieldExample autoInterfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
        // Clears role-field links tagged with this interface id before the fields themselves go.
        autoInterfaceInRoleHasFieldExample.createCriteria().andInterfaceIdEqualTo(id);
        List<AutoInterfaceInRoleHasField> autoInterfaceInRoleHasFields = autoInterfaceInRoleHasFieldMapper.selectByExample(autoInterfaceInRoleHasFieldExample);
        if(!CollectionUtils.isEmpty(autoInterfaceInRoleHasFields)){
            autoInterfaceInRoleHasFields.forEach(autoInterfaceInRoleHasField -> {
                autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasField.getId());
            });
        }
        //接口中的字段权限
        AutoFieldExample autoFieldExample = new AutoFieldExample();
        // The fields are still present here, because the interface delete above does not touch the
        // field table.
        autoFieldExample.createCriteria().andInterfaceIdEqualTo(id);
        List<AutoField> autoFields=autoFieldMapper.selectByExample(autoFieldExample);
        if(!CollectionUtils.isEmpty(autoFields)){
            autoFields.forEach(autoField -> {
                //删除接口中的字段权限
                autoFieldMapper.deleteByPrimaryKey(autoField.getId());
                //删除与角色关联的字段权限
                AutoInterfaceInRoleHasFieldExample interfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
                // A second pass keyed by field id removes any role-field link that names one of
                // these fields, whatever interface id it holds.
                interfaceInRoleHasFieldExample.createCriteria().andFieldIdEqualTo(autoField.getId());
                List<AutoInterfaceInRoleHasField> interfaceInRoleHasFields = autoInterfaceInRoleHasFieldMapper.selectByExample(interfaceInRoleHasFieldExample);
                if(!CollectionUtils.isEmpty(interfaceInRoleHasFields)){
                    interfaceInRoleHasFields.forEach(autoInterfaceInRoleHasField -> {
                        autoInterfaceInRoleHasFieldMapper.deleteByPrimaryKey(autoInterfaceInRoleHasField.getId());
                    });
                }
            });
        }

    }

    /**
     * Builds, for one component and one role, the interfaces linked to the component, each with
     * its fields' role flags and the role's view-range ids. Every link costs several queries.
     */
    @Override
    public List<InterfaceInComponentDTO> listInterface(Long roleId, Long componentId) {
        //返回实体
        List<InterfaceInComponentDTO> interfaceInComponentDTOS = new ArrayList<>();
        //查询组件关联的接口信息
        AutoComponentHasInterfaceExample autoComponentHasInterfaceExample = new AutoComponentHasInterfaceExample();
        // Links are filtered by component only; the role filter is applied later, on the flag and
        // view-range lookups.
        autoComponentHasInterfaceExample.createCriteria().andComponentIdEqualTo(componentId);
        List<AutoComponentHasInterface> autoComponentHasInterfaces = autoComponentHasInterfaceMapper.selectByExample(autoComponentHasInterfaceExample);
        if(!CollectionUtils.isEmpty(autoComponentHasInterfaces)){
            autoComponentHasInterfaces.forEach(autoComponentHasInterface -> {
                InterfaceInComponentDTO interfaceInComponentDTO = new InterfaceInComponentDTO();
                //查询接口信息
                AutoInterface autoInterface = autoInterfaceMapper.selectByPrimaryKey(autoComponentHasInterface.getInterfaceId());
                // A link whose interface row no longer exists is skipped and adds nothing to the
                // result.
                if(autoInterface!=null){
                    BeanUtils.copyProperties(autoInterface,interfaceInComponentDTO);
                    //则查询字段权限
                    List<FieldInComponentDTO> fieldList=new ArrayList<>();
                    AutoFieldExample autoFieldExample = new AutoFieldExample();
                    autoFieldExample.createCriteria().andInterfaceIdEqualTo(autoComponentHasInterface.getInterfaceId());
                    List<AutoField> autoFields = autoFieldMapper.selectByExample(autoFieldExample);
                    //查询字段权限不为空
                    if(!CollectionUtils.isEmpty(autoFields))
                    {
                        autoFields.forEach(autoField -> {
                            FieldInComponentDTO fieldInComponentDTO = new FieldInComponentDTO();
                            // Flags for fields with no role link stay as copyProperties left them.
                            BeanUtils.copyProperties(autoField,fieldInComponentDTO);
                            //在接口字段与角色关联表中查询该字段是否属性：
                            AutoInterfaceInRoleHasFieldExample interfaceInRoleHasFieldExample = new AutoInterfaceInRoleHasFieldExample();
                            // Narrows the link to this component, role, interface and field
                            // together.
                            interfaceInRoleHasFieldExample.createCriteria().andComponentIdEqualTo(componentId).andRoleIdEqualTo(roleId).andInterfaceIdEqualTo(autoComponentHasInterface.getInterfaceId()).andFieldIdEqualTo(autoField.getId());
                            List<AutoInterfaceInRoleHasField> interfaceInRoleHasFields = autoInterfaceInRoleHasFieldMapper.selectByExample(interfaceInRoleHasFieldExample);
                            if(!CollectionUtils.isEmpty(interfaceInRoleHasFields)){
                                // If several links match, each one overwrites the flags, so the
                                // last row returned decides them.
                                interfaceInRoleHasFields.forEach(interfaceInRoleHasField -> {
                                    fieldInComponentDTO.setIsHidden(interfaceInRoleHasField.getIsHidden());
                                    fieldInComponentDTO.setIsReadonly(interfaceInRoleHasField.getIsReadonly());
                                    fieldInComponentDTO.setIsSearchable(interfaceInRoleHasField.getIsSearchable());
                                });
                            }
                            fieldList.add(fieldInComponentDTO);
                        });
                    }
                    interfaceInComponentDTO.setFieldList(fieldList);

                    //查询数据权限
                    //接口视图范围关联表
                    AutoInterfaceInRoleHasViewRangeExample autoInterfaceInRoleHasViewRangeExample = new AutoInterfaceInRoleHasViewRangeExample();
                    // View ranges are matched on role, component and interface, with no field
                    // involved.
                    autoInterfaceInRoleHasViewRangeExample.createCriteria().andRoleIdEqualTo(roleId).andComponentIdEqualTo(componentId).andInterfaceIdEqualTo(autoComponentHasInterface.getInterfaceId());
                    List<AutoInterfaceInRoleHasViewRange> autoInterfaceInRoleHasViewRanges = autoInterfaceInRoleHasViewRangeMapper.selectByExample(autoInterfaceInRoleHasViewRangeExample);
                    //存放id的集合
                    List<Long> viewRangeIdList = new ArrayList<>();
                    if(!CollectionUtils.isEmpty(autoInterfaceInRoleHasViewRanges)){
                        autoInterfaceInRoleHasViewRanges.forEach(autoInterfaceInRoleHasViewRange -> {
                            viewRangeIdList.add(autoInterfaceInRoleHasViewRange.getViewRangeId());
                        });
                    }
                    // An interface with no view ranges gets an empty id list, not null.
                    interfaceInComponentDTO.setViewRangeIdList(viewRangeIdList);
                    interfaceInComponentDTOS.add(interfaceInComponentDTO);
                }

            });

        }
        // Returns null instead of an empty list, both when the component has no links and when
        // none of its links resolve to an interface.
        if(CollectionUtils.isEmpty(interfaceInComponentDTOS)){
            return null;
        }
       return interfaceInComponentDTOS;
    }

    /**
     * @description: 接口实体（list）转InterfaceDTO（List）
     * @params: * @param autoInterfaces
     */
    private static List<InterfaceDTO> toInterfaceDtos(List<AutoInterface> autoInterfaces) {
        // Null or empty input yields an empty list.
        List<InterfaceDTO> interfaceDTOS=new ArrayList<>();
        if(CollectionUtils.isEmpty(autoInterfaces)){
            return interfaceDTOS;
        }
        for(AutoInterface autoInterface:autoInterfaces){
            // Keeps the input order, which follows the url sort in list.
            interfaceDTOS.add(toInterfaceDto(autoInterface));
        }
        return interfaceDTOS;
    }

    /**
     * @description: 接口实体转InterfaceDTO
     * @params: * @param autoInterface
     */
    private static InterfaceDTO toInterfaceDto(AutoInterface autoInterface) {
        // A null entity maps to null, which toInterfaceDtos would add as a null element.
        if (autoInterface == null) {
            return null;
        }
        InterfaceDTO interfaceDTO = new InterfaceDTO();
        // Copies only properties whose names match. The fields list is filled in later by list.
        BeanUtils.copyProperties(autoInterface, interfaceDTO);
        return interfaceDTO;
    }

}
