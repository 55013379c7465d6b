/*
 * Maps AutoAgentServiceFeeLog rows through MyBatis. Each method name is bound to the statement
 * with the same id in this interface's namespace, so renaming a method also needs the matching
 * statement renamed.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoAgentServiceFeeLog;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLogExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoAgentServiceFeeLogMapper {
    long countByExample(AutoAgentServiceFeeLogExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoAgentServiceFeeLog record);

    int insertSelective(AutoAgentServiceFeeLog record);

    List<AutoAgentServiceFeeLog> selectByExample(AutoAgentServiceFeeLogExample example);

    /**
     * Returns null when no row has the id, and MyBatis throws if more than one row comes back.
     */
    AutoAgentServiceFeeLog selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoAgentServiceFeeLog record, @Param("example") AutoAgentServiceFeeLogExample example);

    int updateByExample(@Param("record") AutoAgentServiceFeeLog record, @Param("example") AutoAgentServiceFeeLogExample example);

    int updateByPrimaryKeySelective(AutoAgentServiceFeeLog record);

    int updateByPrimaryKey(AutoAgentServiceFeeLog record);
}
