/*
 * MyBatis mapper for AutoConstantPrivilegeModule rows. Callers build an
 * AutoConstantPrivilegeModuleExample to filter counts, selects and updates, or they address one
 * row by its Long id.
 */
package com.brivitra.config.dao;

import com.brivitra.config.dao.model.AutoConstantPrivilegeModule;
import com.brivitra.config.dao.model.AutoConstantPrivilegeModuleExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoConstantPrivilegeModuleMapper {
    long countByExample(AutoConstantPrivilegeModuleExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoConstantPrivilegeModule record);

    int insertSelective(AutoConstantPrivilegeModule record);

    List<AutoConstantPrivilegeModule> selectByExample(AutoConstantPrivilegeModuleExample example);

    AutoConstantPrivilegeModule selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoConstantPrivilegeModule record, @Param("example") AutoConstantPrivilegeModuleExample example);

    int updateByExample(@Param("record") AutoConstantPrivilegeModule record, @Param("example") AutoConstantPrivilegeModuleExample example);

    int updateByPrimaryKeySelective(AutoConstantPrivilegeModule record);

    int updateByPrimaryKey(AutoConstantPrivilegeModule record);
}
