/*
 * The progress of a QR code batch: its count, end count and execution status.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class QrcodeBatchExecStatusDTO {
    private Long id;
    private String batchNum;
    private Integer count;
    private Integer endCount;
    private Byte execStatus;
}
