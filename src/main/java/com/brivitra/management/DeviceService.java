/*
 * Contract for device records and their ties to QR codes. It covers condition-based listing,
 * create and delete, a full list, and an audio initialisation call that turns an AudioInitCommand
 * into an AudioInitDTO.
 */
package com.brivitra.management;

import com.brivitra.management.command.AudioInitCommand;
import com.brivitra.management.command.DeviceAddCommand;
import com.brivitra.management.dal.condition.DeviceListCondition;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dto.AudioInitDTO;
import com.brivitra.management.dto.DeviceBindInfoDTO;
import com.brivitra.management.dto.DeviceGetAllDTO;
import com.brivitra.management.dto.DeviceListDTO;

import java.util.List;

public interface DeviceService {

    DeviceListDTO list(DeviceListCondition condition);

    /**
     * Bindings are looked up by QR code id, not device id.
     */
    List<DeviceBindInfoDTO> bindList(Long qrcodeId);

    AutoDevice add(DeviceAddCommand deviceAddCommand);

    void delete(Long id);

    List<DeviceGetAllDTO> getAll();

    AudioInitDTO init(AudioInitCommand audioInitCommand);
}
