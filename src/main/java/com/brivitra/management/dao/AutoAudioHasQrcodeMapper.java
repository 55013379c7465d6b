/*
 * MyBatis mapper for AutoAudioHasQrcode rows. Each method runs a mapped statement keyed by a Long
 * primary key, a record, or an example holding criteria. Insert, update and delete return
 * affected-row counts.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoAudioHasQrcode;
import com.brivitra.management.dao.model.AutoAudioHasQrcodeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoAudioHasQrcodeMapper {
    long countByExample(AutoAudioHasQrcodeExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoAudioHasQrcode record);

    int insertSelective(AutoAudioHasQrcode record);

    List<AutoAudioHasQrcode> selectByExample(AutoAudioHasQrcodeExample example);

    AutoAudioHasQrcode selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoAudioHasQrcode record, @Param("example") AutoAudioHasQrcodeExample example);

    int updateByExample(@Param("record") AutoAudioHasQrcode record, @Param("example") AutoAudioHasQrcodeExample example);

    int updateByPrimaryKeySelective(AutoAudioHasQrcode record);

    int updateByPrimaryKey(AutoAudioHasQrcode record);
}
