/*
 * A device model entry: its factory, model and type, plus its list of supported modes.
 */
package com.brivitra.management.dto;

import java.util.List;

import lombok.Data;

@Data
public class DeviceGetAllDTO {
    private Long id;
    private String factory;
    private String model;
    private String type;
    private List<Byte> supportMode;
}
