/*
 * Result of a barcode payment: requested and paid amounts, pay status, terminal and entry,
 * creation and pay times, order number, outcome message, note, and the staff name and title shown
 * on the receipt.
 */
package com.brivitra.pay.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class MicropPayResultDTO {
    private Long id;
    private Byte payStatus;
    private BigDecimal amount;
    private BigDecimal paidAmount;
    private Byte payTerminal;
    private Byte payEntry;
    private Date createTime;
    private Date payTime;
    private String orderNumber;
    private String message;
    private String note;
    private String staffName;
    private String receiptTitle;
}
