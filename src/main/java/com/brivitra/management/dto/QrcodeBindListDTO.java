/*
 * One page of device binding rows plus the total count, built through the all-arguments
 * constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.QrcodeBindListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class QrcodeBindListDTO {
    private List<QrcodeBindListQueryDTO> list;
    private Integer total;
}
