/*
 * MyBatis mapper for AutoOrderBill rows. Rows are matched by an AutoOrderBillExample or by their
 * Long id, and every write reports how many rows it touched.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderBill;
import com.brivitra.pay.dao.model.AutoOrderBillExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderBillMapper {
    /**
     * The count comes back as a long, while the insert, update and delete methods return int row
     * counts.
     */
    long countByExample(AutoOrderBillExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderBill record);

    int insertSelective(AutoOrderBill record);

    List<AutoOrderBill> selectByExample(AutoOrderBillExample example);

    AutoOrderBill selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoOrderBill record, @Param("example") AutoOrderBillExample example);

    int updateByExample(@Param("record") AutoOrderBill record, @Param("example") AutoOrderBillExample example);

    int updateByPrimaryKeySelective(AutoOrderBill record);

    int updateByPrimaryKey(AutoOrderBill record);
}
