/*
 * A total count with a batch list; the constructor sets only the total, so the list stays null
 * until it is set.
 */
package com.brivitra.management.dto;

import java.util.List;

import lombok.Data;

@Data
public class QrcodeBatchListDTO {
    private Integer total;
    private List<QrcodeBatchDTO> qrcodeBatchDTOList;

    public QrcodeBatchListDTO(int total) {
        this.total = total;
    }
}
