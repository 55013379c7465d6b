/*
 * Reads and changes AutoInterfaceInRoleHasField rows through MyBatis; each method binds to the
 * mapped statement of the same name, addressed either by Long id or by an
 * AutoInterfaceInRoleHasFieldExample.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoInterfaceInRoleHasField;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasFieldExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoInterfaceInRoleHasFieldMapper {
    /**
     * The long return type holds counts beyond the int range.
     */
    long countByExample(AutoInterfaceInRoleHasFieldExample example);

    int deleteByPrimaryKey(Long id);

    /**
     * Returns the affected row count, normally 1 for one record.
     */
    int insert(AutoInterfaceInRoleHasField record);

    int insertSelective(AutoInterfaceInRoleHasField record);

    List<AutoInterfaceInRoleHasField> selectByExample(AutoInterfaceInRoleHasFieldExample example);

    AutoInterfaceInRoleHasField selectByPrimaryKey(Long id);

    int updateByExampleSelective(
        @Param("record") AutoInterfaceInRoleHasField record,
        @Param("example") AutoInterfaceInRoleHasFieldExample example
    );

    int updateByExample(
        @Param("record") AutoInterfaceInRoleHasField record,
        @Param("example") AutoInterfaceInRoleHasFieldExample example
    );

    int updateByPrimaryKeySelective(AutoInterfaceInRoleHasField record);

    int updateByPrimaryKey(AutoInterfaceInRoleHasField record);
}
