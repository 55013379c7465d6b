/*
 * One page of store rows plus the total count, built through the all-arguments constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.StoreListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class StoreListDTO {
    private List<StoreListQueryDTO> list;
    private Integer total;
}
