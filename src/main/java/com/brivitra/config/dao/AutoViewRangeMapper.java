/*
 * MyBatis mapper for AutoViewRange rows. An AutoViewRangeExample filters the by-example calls, and
 * a Long id picks out one row.
 */
package com.brivitra.config.dao;

import com.brivitra.config.dao.model.AutoViewRange;
import com.brivitra.config.dao.model.AutoViewRangeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoViewRangeMapper {
    /**
     * The count comes back as a long, unlike the int row counts that the write methods return.
     */
    long countByExample(AutoViewRangeExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoViewRange record);

    int insertSelective(AutoViewRange record);

    List<AutoViewRange> selectByExample(AutoViewRangeExample example);

    AutoViewRange selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoViewRange record, @Param("example") AutoViewRangeExample example);

    int updateByExample(@Param("record") AutoViewRange record, @Param("example") AutoViewRangeExample example);

    int updateByPrimaryKeySelective(AutoViewRange record);

    int updateByPrimaryKey(AutoViewRange record);
}
