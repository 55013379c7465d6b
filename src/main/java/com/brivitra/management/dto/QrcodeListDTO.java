/*
 * One page of QR code rows plus the total count, built through the all-arguments constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.QrcodeListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class QrcodeListDTO {
    private List<QrcodeListQueryDTO> list;
    private Integer total;
}
