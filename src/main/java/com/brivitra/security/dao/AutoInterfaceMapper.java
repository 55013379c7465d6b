/*
 * Maps AutoInterface rows to and from MyBatis statements, addressed by Long id or by
 * AutoInterfaceExample criteria.
 */
package com.brivitra.security.dao;

import com.brivitra.security.dao.model.AutoInterface;
import com.brivitra.security.dao.model.AutoInterfaceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoInterfaceMapper {
    long countByExample(AutoInterfaceExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoInterface record);

    int insertSelective(AutoInterface record);

    /**
     * Returns an empty list when nothing matches.
     */
    List<AutoInterface> selectByExample(AutoInterfaceExample example);

    AutoInterface selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoInterface record, @Param("example") AutoInterfaceExample example);

    int updateByExample(@Param("record") AutoInterface record, @Param("example") AutoInterfaceExample example);

    int updateByPrimaryKeySelective(AutoInterface record);

    int updateByPrimaryKey(AutoInterface record);
}
