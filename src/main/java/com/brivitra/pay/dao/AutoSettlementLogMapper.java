/*
 * MyBatis mapper for AutoSettlementLog rows. Rows are selected, counted or updated through an
 * AutoSettlementLogExample, or handled one at a time by Long id.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoSettlementLog;
import com.brivitra.pay.dao.model.AutoSettlementLogExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoSettlementLogMapper {
    long countByExample(AutoSettlementLogExample example);

    /**
     * Returns the number of rows deleted, which is 0 when no row has this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoSettlementLog record);

    int insertSelective(AutoSettlementLog record);

    List<AutoSettlementLog> selectByExample(AutoSettlementLogExample example);

    AutoSettlementLog selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoSettlementLog record, @Param("example") AutoSettlementLogExample example);

    int updateByExample(@Param("record") AutoSettlementLog record, @Param("example") AutoSettlementLogExample example);

    int updateByPrimaryKeySelective(AutoSettlementLog record);

    int updateByPrimaryKey(AutoSettlementLog record);
}
