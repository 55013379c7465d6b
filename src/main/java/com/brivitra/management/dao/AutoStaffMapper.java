/*
 * Declares the MyBatis mapper for AutoStaff records, covering count, insert, lookup, update and
 * delete, by Long id or by an AutoStaffExample filter.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoStaffMapper {
    long countByExample(AutoStaffExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoStaff record);

    int insertSelective(AutoStaff record);

    List<AutoStaff> selectByExample(AutoStaffExample example);

    AutoStaff selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoStaff record, @Param("example") AutoStaffExample example);

    /**
     * Shares the signature of updateByExampleSelective, so which fields get written is decided by
     * the mapped statement bound to each name.
     */
    int updateByExample(@Param("record") AutoStaff record, @Param("example") AutoStaffExample example);

    int updateByPrimaryKeySelective(AutoStaff record);

    int updateByPrimaryKey(AutoStaff record);
}
