/*
 * One binding of a device to a QR code, with the QR code's name, the bound and disabled flags, and
 * the creation time.
 */
package com.brivitra.management.dto;

import java.util.Date;

import lombok.Data;

@Data
public class DeviceBindInfoDTO {
    private Long id;
    private Long qrcodeId;
    private String qrcodeName;
    private Byte isBinded;
    private Byte isDisabled;
    private Date createTime;
}
