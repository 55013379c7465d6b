/*
 * Provides MyBatis statements for AutoTerminalHasComponent rows, selected, counted or updated
 * through an AutoTerminalHasComponentExample, or read, written and deleted one at a time by Long
 * id.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoTerminalHasComponent;
import com.brivitra.security.dao.model.AutoTerminalHasComponentExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoTerminalHasComponentMapper {
    long countByExample(AutoTerminalHasComponentExample example);

    int deleteByPrimaryKey(Long id);

    /**
     * Returns the number of rows inserted.
     */
    int insert(AutoTerminalHasComponent record);

    int insertSelective(AutoTerminalHasComponent record);

    List<AutoTerminalHasComponent> selectByExample(AutoTerminalHasComponentExample example);

    /**
     * Yields null when no row has this id; MyBatis throws if the id matches more than one row.
     */
    AutoTerminalHasComponent selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoTerminalHasComponent record,
        @Param("example") AutoTerminalHasComponentExample example
    );

    /**
     * Takes the same two named arguments as updateByExampleSelective.
     */
    int updateByExample(
        @Param("record") AutoTerminalHasComponent record,
        @Param("example") AutoTerminalHasComponentExample example
    );

    int updateByPrimaryKeySelective(AutoTerminalHasComponent record);

    int updateByPrimaryKey(AutoTerminalHasComponent record);
}
