/*
 * One QR code batch row: batch number, count, end count, execution status, creator, and creation
 * and end times.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class QrcodeBatchListQueryDTO {
    private Long id;
    private String batchNum;
    private Integer count;
    private Integer endCount;
    private Byte execStatus;
    private Long creator;
    private Date createTime;
    private Date endTime;
}
