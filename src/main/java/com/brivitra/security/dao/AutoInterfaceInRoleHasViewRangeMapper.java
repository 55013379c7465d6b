/*
 * Exposes MyBatis statements over AutoInterfaceInRoleHasViewRange rows: example-based count,
 * select and update, plus insert, select, update and delete by Long id.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRange;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRangeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoInterfaceInRoleHasViewRangeMapper {
    long countByExample(AutoInterfaceInRoleHasViewRangeExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoInterfaceInRoleHasViewRange record);

    int insertSelective(AutoInterfaceInRoleHasViewRange record);

    List<AutoInterfaceInRoleHasViewRange> selectByExample(AutoInterfaceInRoleHasViewRangeExample example);

    /**
     * Single-row lookup: MyBatis returns null for an unknown id and throws TooManyResultsException
     * if the id matches several rows.
     */
    AutoInterfaceInRoleHasViewRange selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoInterfaceInRoleHasViewRange record,
        @Param("example") AutoInterfaceInRoleHasViewRangeExample example
    );

    int updateByExample(
        @Param("record") AutoInterfaceInRoleHasViewRange record,
        @Param("example") AutoInterfaceInRoleHasViewRangeExample example
    );

    int updateByPrimaryKeySelective(AutoInterfaceInRoleHasViewRange record);

    int updateByPrimaryKey(AutoInterfaceInRoleHasViewRange record);
}
