/*
 * Declares MyBatis operations on AutoMerchantSetting records. MyBatis builds the implementation at
 * runtime from this interface and from the statements mapped under its fully qualified name.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoMerchantSetting;
import com.brivitra.management.dao.model.AutoMerchantSettingExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoMerchantSettingMapper {
    long countByExample(AutoMerchantSettingExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoMerchantSetting record);

    int insertSelective(AutoMerchantSetting record);

    List<AutoMerchantSetting> selectByExample(AutoMerchantSettingExample example);

    AutoMerchantSetting selectByPrimaryKey(Long id);

    /**
     * Applies one record's values to every row the example matches and returns how many rows were
     * changed.
     */
    int updateByExampleSelective(@Param("record") AutoMerchantSetting record, @Param("example") AutoMerchantSettingExample example);

    int updateByExample(@Param("record") AutoMerchantSetting record, @Param("example") AutoMerchantSettingExample example);

    int updateByPrimaryKeySelective(AutoMerchantSetting record);

    int updateByPrimaryKey(AutoMerchantSetting record);
}
