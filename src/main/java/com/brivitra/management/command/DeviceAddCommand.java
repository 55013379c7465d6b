/*
 * Input for registering a device: its number, owning store, factory device reference, model
 * details and dock mode.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class DeviceAddCommand {
    private String number;
    private Long storeId;
    private Long factoryDeviceId;
    private String factory;
    private String model;
    private String type;
    private Byte dockMode;
}
