/*
 * One page of agent commission rows; total counts all matching rows.
 */
package com.brivitra.datacenter.dto;

import com.brivitra.datacenter.dal.dto.AgentCommissionListQueryDTO;
import lombok.Data;

import java.util.List;

/**
 * 代理商佣金列表
 */
@Data
public class AgentCommissionListDTO {
    private int total;
    private List<AgentCommissionListQueryDTO> list;
}
