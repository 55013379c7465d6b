package com.brivitra.magellan.dal.mapper;

import com.brivitra.magellan.dal.bo.MageComponentBO;
import com.brivitra.magellan.dal.bo.MageComponentViewRangeBO;
import com.brivitra.magellan.dal.bo.MageFieldBO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The grants of a role, read from the tables the privilege set-up writes.
 */
public interface MagePrivilegeDalMapper {
    List<MageComponentBO> selectComponentList(@Param("roleId") Long roleId);

    List<MageFieldBO> selectFieldList(@Param("roleId") Long roleId);

    List<MageComponentViewRangeBO> selectViewRangeList(@Param("roleId") Long roleId);
}
