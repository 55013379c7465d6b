/*
 * Provides MyBatis reads and writes for AutoIsv records, by Long primary key or by an
 * AutoIsvExample that carries the filter criteria.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoIsv;
import com.brivitra.management.dao.model.AutoIsvExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoIsvMapper {
    long countByExample(AutoIsvExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoIsv record);

    int insertSelective(AutoIsv record);

    List<AutoIsv> selectByExample(AutoIsvExample example);

    AutoIsv selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoIsv record, @Param("example") AutoIsvExample example);

    int updateByExample(@Param("record") AutoIsv record, @Param("example") AutoIsvExample example);

    int updateByPrimaryKeySelective(AutoIsv record);

    int updateByPrimaryKey(AutoIsv record);
}
