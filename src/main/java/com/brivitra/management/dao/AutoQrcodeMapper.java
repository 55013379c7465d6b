/*
 * Gives MyBatis access to AutoQrcode records. Select, count and update can be narrowed by an
 * AutoQrcodeExample, while deletes go by primary key alone.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoQrcodeMapper {
    long countByExample(AutoQrcodeExample example);

    /**
     * Returns the count of rows removed, so 0 signals that no row had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(AutoQrcode record);

    int insertSelective(AutoQrcode record);

    List<AutoQrcode> selectByExample(AutoQrcodeExample example);

    AutoQrcode selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoQrcode record, @Param("example") AutoQrcodeExample example);

    int updateByExample(@Param("record") AutoQrcode record, @Param("example") AutoQrcodeExample example);

    int updateByPrimaryKeySelective(AutoQrcode record);

    int updateByPrimaryKey(AutoQrcode record);
}
