package com.brivitra.datacenter.dto;

import com.brivitra.datacenter.dal.dto.OrderPayQueryListDTO;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

/**
 * One page of orders; total is the count of all matching orders.
 */
@Data
@AllArgsConstructor
public class OrderPayListDTO {

    private List<OrderPayQueryListDTO> list;

    private int total;
}
