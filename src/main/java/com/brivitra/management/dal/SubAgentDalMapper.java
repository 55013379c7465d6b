/*
 * Declares MyBatis sub-agent queries: a count and page list reading one condition bound as
 * subAgentListCondition, plus detail, name and system level lookups by id.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.SubAgentListCondition;
import com.brivitra.management.dal.dto.SubAgentInfoDTO;
import com.brivitra.management.dal.dto.SubAgentListQueryDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SubAgentDalMapper {

    int subAgentCount(@Param("subAgentListCondition") SubAgentListCondition subAgentListCondition);

    List<SubAgentListQueryDTO> searchSubAgentList(@Param("subAgentListCondition") SubAgentListCondition subAgentListCondition);

    SubAgentInfoDTO searchSubAgentdetail(@Param("id") Long id);

    /**
     * Binds its id as subAgentId, not id as the other lookups here do.
     */
    String searchSubAgentName(@Param("subAgentId") Long subAgentId);

    byte searchSystemLevel(@Param("id") Long id);

}
