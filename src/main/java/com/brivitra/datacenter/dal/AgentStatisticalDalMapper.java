package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.AgentGroupCondition;
import com.brivitra.datacenter.dal.condition.AgentTotalCondition;
import com.brivitra.datacenter.dal.dto.GroupNumberDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 代理商统计Mapper
 */
public interface AgentStatisticalDalMapper {

    /**
     * 代理商数量计算
     */
    int countAgent(@Param("condition") AgentTotalCondition condition);

    /**
     * 代理商条件num计算，时间走势用
     */
    List<GroupNumberDTO> searchAgentByGroup(@Param("condition") AgentGroupCondition condition);
}
