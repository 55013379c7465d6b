/*
 * Manages AutoStaffHasRole rows through MyBatis. There is no delete-by-example here, so removing
 * several rows means selecting them by example and deleting each one by its id.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.management.dao.model.AutoStaffHasRoleExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoStaffHasRoleMapper {
    long countByExample(AutoStaffHasRoleExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoStaffHasRole record);

    int insertSelective(AutoStaffHasRole record);

    /**
     * Returns an empty list, not null, when no row matches, so callers can iterate the result
     * directly.
     */
    List<AutoStaffHasRole> selectByExample(AutoStaffHasRoleExample example);

    AutoStaffHasRole selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoStaffHasRole record, @Param("example") AutoStaffHasRoleExample example);

    int updateByExample(@Param("record") AutoStaffHasRole record, @Param("example") AutoStaffHasRoleExample example);

    int updateByPrimaryKeySelective(AutoStaffHasRole record);

    int updateByPrimaryKey(AutoStaffHasRole record);
}
