/*
 * Declares MyBatis queries for agents: a count and a page list read the same condition, bound as
 * agentListCondition, and lookups by id return details or the system level; AutoAgentMapper's
 * methods are inherited.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.AgentListCondition;
import com.brivitra.management.dal.dto.AgentInfoDTO;
import com.brivitra.management.dal.dto.AgentListQueryDTO;
import com.brivitra.management.dao.AutoAgentMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface AgentDalMapper extends AutoAgentMapper{

    int countAgent(@Param("agentListCondition") AgentListCondition agentListCondition);

    List<AgentListQueryDTO> selectAgentList(@Param("agentListCondition") AgentListCondition agentListCondition);

    AgentInfoDTO searchAgentDetail(@Param("id") Long id);

    byte searchSystemLevel(@Param("id") Long id);

}
