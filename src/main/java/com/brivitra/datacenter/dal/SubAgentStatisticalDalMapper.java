package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.SubAgentGroupCondition;
import com.brivitra.datacenter.dal.condition.SubAgentTotalCondition;
import com.brivitra.datacenter.dal.dto.GroupNumberDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 子代理商统计Mapper
 */
public interface SubAgentStatisticalDalMapper {

    /**
     * 子代理商数量计算
     */
    int countSubAgent(@Param("condition") SubAgentTotalCondition condition);

    /**
     * 子代理商条件num计算，时间走势用
     */
    List<GroupNumberDTO> searchSubAgentByGroup(@Param("condition") SubAgentGroupCondition condition);
}
