/*
 * One device binding row: the binding id, device id, number, factory, model, type, disabled flag
 * and creation time.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class QrcodeBindListQueryDTO {
    private Long id;
    private Long deviceId;
    private String number;
    private String factory;
    private String model;
    private String type;
    private Byte isDisabled;
    private Date createTime;
}
