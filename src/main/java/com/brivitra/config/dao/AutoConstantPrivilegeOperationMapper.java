/*
 * MyBatis mapper for AutoConstantPrivilegeOperation rows, keyed by a Long id. An
 * AutoConstantPrivilegeOperationExample filters the by-example count, select and update calls.
 */
package com.brivitra.config.dao;

import com.brivitra.config.dao.model.AutoConstantPrivilegeOperation;
import com.brivitra.config.dao.model.AutoConstantPrivilegeOperationExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoConstantPrivilegeOperationMapper {
    long countByExample(AutoConstantPrivilegeOperationExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoConstantPrivilegeOperation record);

    int insertSelective(AutoConstantPrivilegeOperation record);

    /**
     * MyBatis returns an empty list, not null, when the example matches no rows.
     */
    List<AutoConstantPrivilegeOperation> selectByExample(AutoConstantPrivilegeOperationExample example);

    AutoConstantPrivilegeOperation selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoConstantPrivilegeOperation record, @Param("example") AutoConstantPrivilegeOperationExample example);

    int updateByExample(@Param("record") AutoConstantPrivilegeOperation record, @Param("example") AutoConstantPrivilegeOperationExample example);

    int updateByPrimaryKeySelective(AutoConstantPrivilegeOperation record);

    int updateByPrimaryKey(AutoConstantPrivilegeOperation record);
}
