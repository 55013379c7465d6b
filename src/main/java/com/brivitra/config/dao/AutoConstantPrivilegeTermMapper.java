/*
 * MyBatis mapper for AutoConstantPrivilegeTerm rows. It gives counts, selects and updates filtered
 * by an AutoConstantPrivilegeTermExample, plus single-row access by Long id.
 */
package com.brivitra.config.dao;

import com.brivitra.config.dao.model.AutoConstantPrivilegeTerm;
import com.brivitra.config.dao.model.AutoConstantPrivilegeTermExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoConstantPrivilegeTermMapper {
    long countByExample(AutoConstantPrivilegeTermExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoConstantPrivilegeTerm record);

    int insertSelective(AutoConstantPrivilegeTerm record);

    List<AutoConstantPrivilegeTerm> selectByExample(AutoConstantPrivilegeTermExample example);

    /**
     * When no row has this id, MyBatis returns null from this single-object select.
     */
    AutoConstantPrivilegeTerm selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoConstantPrivilegeTerm record, @Param("example") AutoConstantPrivilegeTermExample example);

    int updateByExample(@Param("record") AutoConstantPrivilegeTerm record, @Param("example") AutoConstantPrivilegeTermExample example);

    int updateByPrimaryKeySelective(AutoConstantPrivilegeTerm record);

    int updateByPrimaryKey(AutoConstantPrivilegeTerm record);
}
