/*
 * Lists the admin-role enum as code entries so callers can offer its choices.
 */
package com.brivitra.magellan.service;

import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.service.dto.MageEnumDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The code lists of the privilege library's own enums with numeric codes.
 */
@Service
public class MageConfigService {

    public List<MageEnumDTO> enumList() {
        List<MageEnumDTO> list = new ArrayList<>();
        for (MageIsAdminEnum item : MageIsAdminEnum.values()) {
            MageEnumDTO dto = new MageEnumDTO();
            // Each entry's type is the simple name MageIsAdminEnum.
            dto.setType(MageIsAdminEnum.class.getSimpleName());
            dto.setName(item.name);
            // The byte code widens to long, so YES gives 1 and NO gives 0; displayColor stays
            // unset.
            dto.setValue(item.value.longValue());
            list.add(dto);
        }
        return list;
    }
}
