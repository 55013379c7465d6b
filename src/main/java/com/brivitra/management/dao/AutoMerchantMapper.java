/*
 * Serves as the MyBatis data access point for AutoMerchant rows, with by-key and by-example forms
 * of select and update, a count by example, and deletion only by key.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoMerchantMapper {
    long countByExample(AutoMerchantExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoMerchant record);

    int insertSelective(AutoMerchant record);

    List<AutoMerchant> selectByExample(AutoMerchantExample example);

    /**
     * Null means no merchant row has that id.
     */
    AutoMerchant selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoMerchant record, @Param("example") AutoMerchantExample example);

    int updateByExample(@Param("record") AutoMerchant record, @Param("example") AutoMerchantExample example);

    int updateByPrimaryKeySelective(AutoMerchant record);

    int updateByPrimaryKey(AutoMerchant record);
}
