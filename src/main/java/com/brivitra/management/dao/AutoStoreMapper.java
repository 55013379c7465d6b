/*
 * Provides MyBatis persistence for AutoStore records, addressing rows by Long primary key or by
 * the criteria in an AutoStoreExample.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dao.model.AutoStoreExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoStoreMapper {
    long countByExample(AutoStoreExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoStore record);

    int insertSelective(AutoStore record);

    List<AutoStore> selectByExample(AutoStoreExample example);

    AutoStore selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoStore record, @Param("example") AutoStoreExample example);

    int updateByExample(@Param("record") AutoStore record, @Param("example") AutoStoreExample example);

    int updateByPrimaryKeySelective(AutoStore record);

    int updateByPrimaryKey(AutoStore record);
}
