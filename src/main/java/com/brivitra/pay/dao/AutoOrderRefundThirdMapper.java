/*
 * MyBatis mapper for AutoOrderRefundThird rows. It gives example-based count, select and update,
 * plus insert, lookup, update and delete by Long id.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderRefundThird;
import com.brivitra.pay.dao.model.AutoOrderRefundThirdExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderRefundThirdMapper {
    long countByExample(AutoOrderRefundThirdExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderRefundThird record);

    int insertSelective(AutoOrderRefundThird record);

    List<AutoOrderRefundThird> selectByExample(AutoOrderRefundThirdExample example);

    AutoOrderRefundThird selectByPrimaryKey(Long id);

    /**
     * The named record and example arguments let one statement take both the new values and the
     * row filter. Returns the number of rows changed.
     */
    int updateByExampleSelective(@Param("record") AutoOrderRefundThird record, @Param("example") AutoOrderRefundThirdExample example);

    int updateByExample(@Param("record") AutoOrderRefundThird record, @Param("example") AutoOrderRefundThirdExample example);

    int updateByPrimaryKeySelective(AutoOrderRefundThird record);

    int updateByPrimaryKey(AutoOrderRefundThird record);
}
