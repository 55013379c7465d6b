/*
 * The same MyBatis mapper shape for AutoAudio rows, with lookups by Long primary key or by example
 * criteria. countByExample returns a long, while insert, update and delete return affected-row
 * counts.
 */
package com.brivitra.management.dao;

import com.brivitra.management.dao.model.AutoAudio;
import com.brivitra.management.dao.model.AutoAudioExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AutoAudioMapper {
    long countByExample(AutoAudioExample example);

    int deleteByPrimaryKey(Long id);

    int insert(AutoAudio record);

    int insertSelective(AutoAudio record);

    List<AutoAudio> selectByExample(AutoAudioExample example);

    /**
     * MyBatis returns null here when no row has the given id.
     */
    AutoAudio selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") AutoAudio record, @Param("example") AutoAudioExample example);

    int updateByExample(@Param("record") AutoAudio record, @Param("example") AutoAudioExample example);

    int updateByPrimaryKeySelective(AutoAudio record);

    int updateByPrimaryKey(AutoAudio record);
}
