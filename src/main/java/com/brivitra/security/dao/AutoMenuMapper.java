/*
 * Declares MyBatis access to AutoMenu rows by Long id or AutoMenuExample criteria; MenuDalMapper
 * extends it, so these methods also reach callers through that type.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoMenu;
import com.brivitra.security.dao.model.AutoMenuExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoMenuMapper {
    long countByExample(AutoMenuExample example);

    /**
     * Returns the rows deleted, 0 if the id is absent.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoMenu record);

    int insertSelective(AutoMenu record);

    List<AutoMenu> selectByExample(AutoMenuExample example);

    /**
     * Returns null when no row has the given id.
     */
    AutoMenu selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoMenu record, @Param("example") AutoMenuExample example);

    int updateByExample(@Param("record") AutoMenu record, @Param("example") AutoMenuExample example);

    int updateByPrimaryKeySelective(AutoMenu record);

    int updateByPrimaryKey(AutoMenu record);
}
