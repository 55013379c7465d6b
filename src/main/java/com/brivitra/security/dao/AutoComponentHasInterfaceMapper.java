/*
 * Reads and writes AutoComponentHasInterface rows through MyBatis, either by Long id or by
 * criteria held in an AutoComponentHasInterfaceExample.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoComponentHasInterface;
import com.brivitra.security.dao.model.AutoComponentHasInterfaceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoComponentHasInterfaceMapper {
    long countByExample(AutoComponentHasInterfaceExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoComponentHasInterface record);

    int insertSelective(AutoComponentHasInterface record);

    List<AutoComponentHasInterface> selectByExample(AutoComponentHasInterfaceExample example);

    /**
     * MyBatis returns null when no row has this id and throws if more than one row does.
     */
    AutoComponentHasInterface selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoComponentHasInterface record,
        @Param("example") AutoComponentHasInterfaceExample example
    );

    int updateByExample(
        @Param("record") AutoComponentHasInterface record,
        @Param("example") AutoComponentHasInterfaceExample example
    );

    int updateByPrimaryKeySelective(AutoComponentHasInterface record);

    int updateByPrimaryKey(AutoComponentHasInterface record);
}
