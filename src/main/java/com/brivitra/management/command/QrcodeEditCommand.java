/*
 * Input for editing a QR code: its id plus a new name, store, staff and amount.
 */
package com.brivitra.management.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class QrcodeEditCommand {
    private Long id;
    private String name;
    private Long storeId;
    private Long staffId;
    private BigDecimal amount;
}
