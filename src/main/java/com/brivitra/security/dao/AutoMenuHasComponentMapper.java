/*
 * Carries MyBatis operations for AutoMenuHasComponent rows, letting callers address rows by Long
 * id or by an AutoMenuHasComponentExample.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoMenuHasComponent;
import com.brivitra.security.dao.model.AutoMenuHasComponentExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoMenuHasComponentMapper {
    /**
     * The count comes back as long; an example with no matching rows gives 0.
     */
    long countByExample(AutoMenuHasComponentExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoMenuHasComponent record);

    int insertSelective(AutoMenuHasComponent record);

    List<AutoMenuHasComponent> selectByExample(AutoMenuHasComponentExample example);

    AutoMenuHasComponent selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoMenuHasComponent record,
        @Param("example") AutoMenuHasComponentExample example
    );

    int updateByExample(
        @Param("record") AutoMenuHasComponent record,
        @Param("example") AutoMenuHasComponentExample example
    );

    int updateByPrimaryKeySelective(AutoMenuHasComponent record);

    int updateByPrimaryKey(AutoMenuHasComponent record);
}
