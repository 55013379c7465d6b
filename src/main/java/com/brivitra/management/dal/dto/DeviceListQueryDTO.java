/*
 * One device row in list results: its number, store id and name, factory device reference,
 * hardware details, disabled flag and creation time.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class DeviceListQueryDTO {
    private Long id;
    private String number;
    private Long storeId;
    private String storeName;
    private Long factoryDeviceId;
    private String factory;
    private String model;
    private String type;
    private Byte dockMode;
    private Byte isDisabled;
    private Date createTime;
}
