/*
 * Handles AutoOpenApplication persistence through MyBatis: inserts, lookups and counts, plus
 * updates that target either a single id or every row matching an AutoOpenApplicationExample.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOpenApplicationMapper {
    long countByExample(AutoOpenApplicationExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOpenApplication record);

    int insertSelective(AutoOpenApplication record);

    List<AutoOpenApplication> selectByExample(AutoOpenApplicationExample example);

    AutoOpenApplication selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOpenApplication record, @Param("example") AutoOpenApplicationExample example);

    int updateByExample(@Param("record") AutoOpenApplication record, @Param("example") AutoOpenApplicationExample example);

    /**
     * Takes the key from the record itself, because there is no separate id argument, so the
     * record's id must be set before calling.
     */
    int updateByPrimaryKeySelective(AutoOpenApplication record);

    int updateByPrimaryKey(AutoOpenApplication record);
}
