/*
 * Accesses AutoDeviceHasQrcode rows through MyBatis. Update and delete calls return the number of
 * rows they changed, and countByExample returns a long count for the same kind of criteria that
 * selectByExample takes.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoDeviceHasQrcode;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoDeviceHasQrcodeMapper {
    long countByExample(AutoDeviceHasQrcodeExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoDeviceHasQrcode record);

    int insertSelective(AutoDeviceHasQrcode record);

    /**
     * MyBatis yields an empty list rather than null when nothing matches.
     */
    List<AutoDeviceHasQrcode> selectByExample(AutoDeviceHasQrcodeExample example);

    AutoDeviceHasQrcode selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoDeviceHasQrcode record, @Param("example") AutoDeviceHasQrcodeExample example);

    int updateByExample(@Param("record") AutoDeviceHasQrcode record, @Param("example") AutoDeviceHasQrcodeExample example);

    int updateByPrimaryKeySelective(AutoDeviceHasQrcode record);

    int updateByPrimaryKey(AutoDeviceHasQrcode record);
}
