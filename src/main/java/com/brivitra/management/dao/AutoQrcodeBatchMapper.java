/*
 * Reads and writes AutoQrcodeBatch rows via MyBatis, either by a Long primary key or through
 * criteria held in an AutoQrcodeBatchExample.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoQrcodeBatch;
import com.brivitra.management.dao.model.AutoQrcodeBatchExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoQrcodeBatchMapper {
    /**
     * Accepts the same criteria object as selectByExample, so one example can supply both a page's
     * total and its rows.
     */
    long countByExample(AutoQrcodeBatchExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoQrcodeBatch record);

    int insertSelective(AutoQrcodeBatch record);

    List<AutoQrcodeBatch> selectByExample(AutoQrcodeBatchExample example);

    AutoQrcodeBatch selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoQrcodeBatch record, @Param("example") AutoQrcodeBatchExample example);

    int updateByExample(@Param("record") AutoQrcodeBatch record, @Param("example") AutoQrcodeBatchExample example);

    int updateByPrimaryKeySelective(AutoQrcodeBatch record);

    int updateByPrimaryKey(AutoQrcodeBatch record);
}
