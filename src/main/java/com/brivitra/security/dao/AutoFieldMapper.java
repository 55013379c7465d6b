/*
 * Binds AutoField rows to MyBatis statements, keyed by a Long id or filtered by an
 * AutoFieldExample.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoField;
import com.brivitra.security.dao.model.AutoFieldExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoFieldMapper {
    long countByExample(AutoFieldExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoField record);

    int insertSelective(AutoField record);

    /**
     * MyBatis yields an empty list, not null, when the example matches no rows.
     */
    List<AutoField> selectByExample(AutoFieldExample example);

    AutoField selectByPrimaryKey(Long id);

    /**
     * Names record and example so the statement can address both.
     */
    int updateByExampleSelective(@Param("record") AutoField record, @Param("example") AutoFieldExample example);

    int updateByExample(@Param("record") AutoField record, @Param("example") AutoFieldExample example);

    int updateByPrimaryKeySelective(AutoField record);

    int updateByPrimaryKey(AutoField record);
}
