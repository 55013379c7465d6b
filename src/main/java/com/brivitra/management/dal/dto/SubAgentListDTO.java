/*
 * One page of sub-agent rows together with the total count.
 */
package com.brivitra.management.dal.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SubAgentListDTO {
    private List<SubAgentListQueryDTO> list;
    private Integer total;
}
