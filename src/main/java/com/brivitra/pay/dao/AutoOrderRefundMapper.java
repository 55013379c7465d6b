/*
 * MyBatis mapper for AutoOrderRefund rows. Its WithBLOBs and plain variants all take and return
 * the same AutoOrderRefund type, so callers choose between them by method name alone. Matching is
 * by AutoOrderRefundExample or by Long id.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderRefundMapper {
    long countByExample(AutoOrderRefundExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderRefund record);

    int insertSelective(AutoOrderRefund record);

    /**
     * Same argument and result types as selectByExample; only the mapped statement behind each
     * name differs.
     */
    List<AutoOrderRefund> selectByExampleWithBLOBs(AutoOrderRefundExample example);

    List<AutoOrderRefund> selectByExample(AutoOrderRefundExample example);

    AutoOrderRefund selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOrderRefund record, @Param("example") AutoOrderRefundExample example);

    /**
     * Shares its signature with updateByExample; picking the wrong one of the two cannot be caught
     * by the compiler.
     */
    int updateByExampleWithBLOBs(@Param("record") AutoOrderRefund record, @Param("example") AutoOrderRefundExample example);

    int updateByExample(@Param("record") AutoOrderRefund record, @Param("example") AutoOrderRefundExample example);

    int updateByPrimaryKeySelective(AutoOrderRefund record);

    int updateByPrimaryKeyWithBLOBs(AutoOrderRefund record);

    int updateByPrimaryKey(AutoOrderRefund record);
}
