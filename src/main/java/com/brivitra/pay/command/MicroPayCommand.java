/*
 * A barcode payment: the amount, pay type and terminal, the scanned auth code and a note.
 */
package com.brivitra.pay.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class MicroPayCommand {
    private BigDecimal amount;
    private Byte payType;
    private Byte payTerminal;
    private String authCode;
    private String note;
}
