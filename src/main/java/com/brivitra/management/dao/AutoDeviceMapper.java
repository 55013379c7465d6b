/*
 * Declares MyBatis operations on AutoDevice records keyed by a Long id, plus criteria-driven
 * variants that take an AutoDeviceExample.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoDeviceMapper {
    long countByExample(AutoDeviceExample example);

    /**
     * Returns 0 when no row has the given id, which lets callers detect a missing record.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoDevice record);

    int insertSelective(AutoDevice record);

    List<AutoDevice> selectByExample(AutoDeviceExample example);

    AutoDevice selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoDevice record, @Param("example") AutoDeviceExample example);

    int updateByExample(@Param("record") AutoDevice record, @Param("example") AutoDeviceExample example);

    int updateByPrimaryKeySelective(AutoDevice record);

    int updateByPrimaryKey(AutoDevice record);
}
