/*
 * Opens an order before payment from a token, with its amount, pay entry and note.
 */
package com.brivitra.pay.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PreOrderCommand {
    private String token;
    private BigDecimal amount;
    private Byte payEntry;
    private String note;
}
