/*
 * MyBatis mapper for AutoTerminal rows. An AutoTerminalExample selects rows for count, select and
 * update, and a Long id addresses a single terminal.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoTerminal;
import com.brivitra.management.dao.model.AutoTerminalExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoTerminalMapper {
    long countByExample(AutoTerminalExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoTerminal record);

    int insertSelective(AutoTerminal record);

    /**
     * A filter that matches nothing gives an empty list rather than null.
     */
    List<AutoTerminal> selectByExample(AutoTerminalExample example);

    AutoTerminal selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoTerminal record, @Param("example") AutoTerminalExample example);

    int updateByExample(@Param("record") AutoTerminal record, @Param("example") AutoTerminalExample example);

    int updateByPrimaryKeySelective(AutoTerminal record);

    int updateByPrimaryKey(AutoTerminal record);
}
