/*
 * Declares three MyBatis queries, each keyed by one staff id named staffId, that return component,
 * field and view-range DTO lists. MyBatis gives an empty list, not null, when nothing matches.
 */
package com.brivitra.security.dal.mapper;

import com.brivitra.security.dal.dto.ComponentDTO;
import com.brivitra.security.dal.dto.ComponentViewRangeDTO;
import com.brivitra.security.dal.dto.FieldDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PrivilegeDalMapper {
    List<ComponentDTO> selectComponentList(@Param("staffId") Long staffId);

    List<FieldDTO> selectFieldList(@Param("staffId") Long staffId);

    List<ComponentViewRangeDTO> selectInterfaceInComponentHasViewRangeList(@Param("staffId") Long staffId);
}
