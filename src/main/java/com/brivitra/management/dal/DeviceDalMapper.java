/*
 * Declares MyBatis device queries: countDeviceList and selectDeviceList read one condition bound
 * as deviceCondition, so a caller can count and page with the same filter, and
 * selectDeviceBindInfo returns an id's bind records.
 */
package com.brivitra.management.dal;

import com.brivitra.management.dal.condition.DeviceListCondition;
import com.brivitra.management.dal.dto.DeviceListQueryDTO;
import com.brivitra.management.dto.DeviceBindInfoDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DeviceDalMapper {

    int countDeviceList(@Param("deviceCondition") DeviceListCondition deviceCondition);

    List<DeviceListQueryDTO> selectDeviceList(@Param("deviceCondition") DeviceListCondition deviceCondition);

    List<DeviceBindInfoDTO> selectDeviceBindInfo(@Param("id") Long id);

}
