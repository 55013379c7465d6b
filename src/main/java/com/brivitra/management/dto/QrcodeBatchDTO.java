/*
 * A batch row plus its download URL; equality also compares the inherited batch fields.
 */
package com.brivitra.management.dto;

import com.brivitra.management.dal.dto.QrcodeBatchListQueryDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QrcodeBatchDTO extends QrcodeBatchListQueryDTO {
    private String downloadUrl;
}
