/*
 * Gives MyBatis-backed reads and writes of AutoCompany records, filtered either by primary key or
 * by criteria built in an AutoCompanyExample.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoCompanyMapper {
    long countByExample(AutoCompanyExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoCompany record);

    /**
     * Shares insert's signature, so how it differs from insert lies only in its mapped SQL
     * statement.
     */
    int insertSelective(AutoCompany record);

    List<AutoCompany> selectByExample(AutoCompanyExample example);

    AutoCompany selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoCompany record, @Param("example") AutoCompanyExample example);

    int updateByExample(@Param("record") AutoCompany record, @Param("example") AutoCompanyExample example);

    int updateByPrimaryKeySelective(AutoCompany record);

    int updateByPrimaryKey(AutoCompany record);
}
