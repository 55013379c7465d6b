/*
 * Handles AutoRoleHasComponent rows through MyBatis, either as single rows keyed by Long id or as
 * sets chosen by an AutoRoleHasComponentExample.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoRoleHasComponent;
import com.brivitra.security.dao.model.AutoRoleHasComponentExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoRoleHasComponentMapper {
    long countByExample(AutoRoleHasComponentExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoRoleHasComponent record);

    int insertSelective(AutoRoleHasComponent record);

    /**
     * An example with no matching rows yields an empty list rather than null.
     */
    List<AutoRoleHasComponent> selectByExample(AutoRoleHasComponentExample example);

    AutoRoleHasComponent selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoRoleHasComponent record,
        @Param("example") AutoRoleHasComponentExample example
    );

    int updateByExample(
        @Param("record") AutoRoleHasComponent record,
        @Param("example") AutoRoleHasComponentExample example
    );

    /**
     * The int result is the updated row count, so 0 signals that no row matched.
     */
    int updateByPrimaryKeySelective(AutoRoleHasComponent record);

    int updateByPrimaryKey(AutoRoleHasComponent record);
}
