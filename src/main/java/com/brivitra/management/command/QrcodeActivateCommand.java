/*
 * Input for activating a QR code: its id, code and name, plus the merchant, store, staff and
 * amount it takes.
 */
package com.brivitra.management.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class QrcodeActivateCommand {
    private Long id;
    private String code;
    private String name;
    private Long merchantId;
    private Long storeId;
    private Long staffId;
    private BigDecimal amount;
}
