/*
 * One page of merchant rows plus the total count, built through the all-arguments constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.MerchantListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MerchantListDTO {
    private List<MerchantListQueryDTO> list;
    private Integer total;
}
