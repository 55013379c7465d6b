/*
 * Declares MyBatis operations on AutoComponent rows: counting, listing and bulk updating by
 * AutoComponentExample criteria, and single-row read, write and delete by Long id.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoComponent;
import com.brivitra.security.dao.model.AutoComponentExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoComponentMapper {
    long countByExample(AutoComponentExample example);

    /**
     * As with the other int-returning writes, the result is the affected row count; 0 means no row
     * had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoComponent record);

    int insertSelective(AutoComponent record);

    List<AutoComponent> selectByExample(AutoComponentExample example);

    AutoComponent selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoComponent record,
        @Param("example") AutoComponentExample example
    );

    int updateByExample(@Param("record") AutoComponent record, @Param("example") AutoComponentExample example);

    int updateByPrimaryKeySelective(AutoComponent record);

    int updateByPrimaryKey(AutoComponent record);
}
