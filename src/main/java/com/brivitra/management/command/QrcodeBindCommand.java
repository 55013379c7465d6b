/*
 * Binds a device to the QR code with this id; the device fields are those of DeviceAddCommand
 * without the store.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class QrcodeBindCommand {
    private Long id;
    private String number;
    private Long factoryDeviceId;
    private String factory;
    private String model;
    private String type;
    private Byte dockMode;
}
