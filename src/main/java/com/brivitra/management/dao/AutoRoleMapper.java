/*
 * MyBatis mapper for AutoRole rows. An AutoRoleExample drives the filtered count, select and
 * update calls, while the Long id methods work on one role.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.management.dao.model.AutoRoleExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoRoleMapper {
    long countByExample(AutoRoleExample example);

    /**
     * Returns the number of rows deleted, so 0 means no role had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoRole record);

    int insertSelective(AutoRole record);

    List<AutoRole> selectByExample(AutoRoleExample example);

    AutoRole selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoRole record, @Param("example") AutoRoleExample example);

    int updateByExample(@Param("record") AutoRole record, @Param("example") AutoRoleExample example);

    int updateByPrimaryKeySelective(AutoRole record);

    int updateByPrimaryKey(AutoRole record);
}
