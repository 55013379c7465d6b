/*
 * Maps AutoFactoryDevice rows through MyBatis, with WithBLOBs variants beside the plain select and
 * update calls.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoFactoryDevice;
import com.brivitra.management.dao.model.AutoFactoryDeviceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoFactoryDeviceMapper {
    long countByExample(AutoFactoryDeviceExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoFactoryDevice record);

    int insertSelective(AutoFactoryDevice record);

    /**
     * Returns the same AutoFactoryDevice type as selectByExample, so whether large-object columns
     * are filled depends on the statement chosen, not on the result type.
     */
    List<AutoFactoryDevice> selectByExampleWithBLOBs(AutoFactoryDeviceExample example);

    List<AutoFactoryDevice> selectByExample(AutoFactoryDeviceExample example);

    AutoFactoryDevice selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoFactoryDevice record, @Param("example") AutoFactoryDeviceExample example);

    /**
     * The non-BLOB update methods share this signature, so choosing the method name is the only
     * way to choose which columns are written.
     */
    int updateByExampleWithBLOBs(@Param("record") AutoFactoryDevice record, @Param("example") AutoFactoryDeviceExample example);

    int updateByExample(@Param("record") AutoFactoryDevice record, @Param("example") AutoFactoryDeviceExample example);

    int updateByPrimaryKeySelective(AutoFactoryDevice record);

    int updateByPrimaryKeyWithBLOBs(AutoFactoryDevice record);

    int updateByPrimaryKey(AutoFactoryDevice record);
}
