/*
 * Turns upstream region and MCC trees into label/value DTO trees, recursing into each item's
 * children. MCC nodes also get a fullValue path. A null or empty list becomes a new empty list, so
 * leaf nodes carry empty children lists rather than null.
 */
package com.brivitra.config.sal.common;

import com.brivitra.config.dto.MccDTO;
import com.brivitra.config.dto.RegionDTO;
import com.brivitra.config.sal.response.MccResponse;
import com.brivitra.config.sal.response.RegionResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class ConvertUtils {

    /*
    转换行政区域
    * */
    public List<RegionDTO> convertRegion(List<RegionResponse.Region> items) {
        if (CollectionUtils.isEmpty(items)) return new ArrayList<>();
        List<RegionDTO> dtos = new ArrayList<>();
        items.forEach(item -> {
            RegionDTO dto = new RegionDTO();
            dto.setLabel(item.getName());
            dto.setValue(item.getCode());
            // Recursion depth equals the depth of the upstream tree, and every level goes through
            // the same empty-list rule above.
            dto.setChildren(convertRegion(item.getChildren()));
            dtos.add(dto);
        });
        return dtos;
    }
    
    
    /*
    *   转换mcc
    * */
    public List<MccDTO> convertMcc(List<MccResponse.Mcc> items,String prefix) {
        if (CollectionUtils.isEmpty(items)) return new ArrayList<>();
        List<MccDTO> dtos = new ArrayList<>();
        items.forEach(item -> {
            String code = item.getCode();
            MccDTO dto = new MccDTO();
            dto.setLabel(item.getName());
            dto.setValue(code);
            // fullValue is the comma-joined path of codes from the root. For example, root "5000"
            // gets "5000" and its child "5411" gets "5000,5411"; that value becomes the prefix for
            // the child's own children.
            String fullValue = StringUtils.isEmpty(prefix) ? code : prefix + "," + code;
            dto.setFullValue(fullValue);
            dto.setChildren(convertMcc(item.getChildren(),fullValue));
            dtos.add(dto);
        });
        return dtos;
    }
    
    
}
