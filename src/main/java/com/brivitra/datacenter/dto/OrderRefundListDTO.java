package com.brivitra.datacenter.dto;

import com.brivitra.datacenter.dal.dto.OrderRefundQueryListDTO;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * One page of refunds; total is the count of all matching refunds.
 */
@Data
@AllArgsConstructor
public class OrderRefundListDTO {

    private List<OrderRefundQueryListDTO> list;

    private int total;
}
