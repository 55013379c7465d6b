/*
 * Declares the MyBatis data access operations for AutoAgent rows: count, select, insert, update
 * and delete, by Long primary key or by an AutoAgentExample filter.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoAgentMapper {
    long countByExample(AutoAgentExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoAgent record);

    int insertSelective(AutoAgent record);

    List<AutoAgent> selectByExample(AutoAgentExample example);

    AutoAgent selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoAgent record, @Param("example") AutoAgentExample example);

    int updateByExample(@Param("record") AutoAgent record, @Param("example") AutoAgentExample example);

    int updateByPrimaryKeySelective(AutoAgent record);

    int updateByPrimaryKey(AutoAgent record);
}
