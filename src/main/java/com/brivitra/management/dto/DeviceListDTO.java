/*
 * One page of device rows plus the total count, built through the all-arguments constructor.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.DeviceListQueryDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeviceListDTO {
    private List<DeviceListQueryDTO> list;
    private Integer total;
}
