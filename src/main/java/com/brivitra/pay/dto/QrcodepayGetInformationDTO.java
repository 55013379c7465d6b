/*
 * Bundles the store name, QR code name, amount and token. The all-args constructor takes them in
 * field order, so reordering the fields changes its parameter order.
 */
package com.brivitra.pay.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class QrcodepayGetInformationDTO {
    private String storeName;
    private String qrcodeName;
    private BigDecimal amount;
    private String token;
}
