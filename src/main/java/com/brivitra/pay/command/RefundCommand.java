/*
 * A refund of refundFee against the record with this id, confirmed by a password and made from
 * refundTerminal.
 */
package com.brivitra.pay.command;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RefundCommand {
    private Long id;
    private String password;
    private BigDecimal refundFee;
    private Byte refundTerminal;
}
