/*
 * MyBatis mapper for AutoOrderBillFile rows. Callers either build an AutoOrderBillFileExample to
 * count, list or bulk-update the matching rows, or address one row through its Long id.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderBillFile;
import com.brivitra.pay.dao.model.AutoOrderBillFileExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderBillFileMapper {
    long countByExample(AutoOrderBillFileExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderBillFile record);

    int insertSelective(AutoOrderBillFile record);

    List<AutoOrderBillFile> selectByExample(AutoOrderBillFileExample example);

    AutoOrderBillFile selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOrderBillFile record, @Param("example") AutoOrderBillFileExample example);

    int updateByExample(@Param("record") AutoOrderBillFile record, @Param("example") AutoOrderBillFileExample example);

    int updateByPrimaryKeySelective(AutoOrderBillFile record);

    int updateByPrimaryKey(AutoOrderBillFile record);
}
