/*
 * MyBatis mapper for AutoOrderPay rows, using two record types. AutoOrderPayWithBLOBs goes through
 * inserts, the id lookup, the selective updates and every WithBLOBs method. Plain AutoOrderPay is
 * used only by selectByExample, updateByExample and updateByPrimaryKey.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderPayMapper {
    long countByExample(AutoOrderPayExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderPayWithBLOBs record);

    int insertSelective(AutoOrderPayWithBLOBs record);

    List<AutoOrderPayWithBLOBs> selectByExampleWithBLOBs(AutoOrderPayExample example);

    /**
     * Returns plain AutoOrderPay records; call selectByExampleWithBLOBs when the WithBLOBs type is
     * needed.
     */
    List<AutoOrderPay> selectByExample(AutoOrderPayExample example);

    /**
     * Unlike selectByExample, the single-row lookup returns the WithBLOBs type. MyBatis yields
     * null when no row has this id.
     */
    AutoOrderPayWithBLOBs selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOrderPayWithBLOBs record, @Param("example") AutoOrderPayExample example);

    int updateByExampleWithBLOBs(@Param("record") AutoOrderPayWithBLOBs record, @Param("example") AutoOrderPayExample example);

    /**
     * Takes the plain AutoOrderPay type, while its selective and WithBLOBs counterparts take
     * AutoOrderPayWithBLOBs.
     */
    int updateByExample(@Param("record") AutoOrderPay record, @Param("example") AutoOrderPayExample example);

    int updateByPrimaryKeySelective(AutoOrderPayWithBLOBs record);

    int updateByPrimaryKeyWithBLOBs(AutoOrderPayWithBLOBs record);

    int updateByPrimaryKey(AutoOrderPay record);
}
