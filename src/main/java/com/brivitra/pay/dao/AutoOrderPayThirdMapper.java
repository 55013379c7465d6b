/*
 * MyBatis mapper for AutoOrderPayThird rows. It offers example-based count, select and update, and
 * id-based lookup, update and delete.
 */
package com.brivitra.pay.dao;

import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayThirdExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoOrderPayThirdMapper {
    long countByExample(AutoOrderPayThirdExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoOrderPayThird record);

    int insertSelective(AutoOrderPayThird record);

    List<AutoOrderPayThird> selectByExample(AutoOrderPayThirdExample example);

    /**
     * Looks up one row by its Long id; MyBatis returns null when no row matches.
     */
    AutoOrderPayThird selectByPrimaryKey(Long id);

    /**
     * Both arguments are bound by name: record supplies the values and example picks the rows.
     * Returns how many rows were updated.
     */
    int updateByExampleSelective(@Param("record") AutoOrderPayThird record, @Param("example") AutoOrderPayThirdExample example);

    int updateByExample(@Param("record") AutoOrderPayThird record, @Param("example") AutoOrderPayThirdExample example);

    int updateByPrimaryKeySelective(AutoOrderPayThird record);

    int updateByPrimaryKey(AutoOrderPayThird record);
}
