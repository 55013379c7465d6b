/*
 * One page of agent rows plus the total count, built through the all-arguments constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.AgentListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AgentListDTO {
    private List<AgentListQueryDTO> list;
    private Integer total;
}
