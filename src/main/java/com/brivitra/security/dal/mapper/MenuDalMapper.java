/*
 * Extends the AutoMenu row mapper with one list query that takes a staff id and a terminal value
 * as named MyBatis parameters.
 */
package com.brivitra.security.dal.mapper;

import com.brivitra.security.dao.AutoMenuMapper;
import com.brivitra.security.dao.model.AutoMenu;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface MenuDalMapper extends AutoMenuMapper {

    List<AutoMenu> selectMenuList(@Param("staffId") Long staffId, @Param("terminal") Byte terminal);

}
