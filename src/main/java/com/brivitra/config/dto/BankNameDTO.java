package com.brivitra.config.dto;

import lombok.Data;

/**
 * The bank a card number belongs to.
 */
@Data
public class BankNameDTO {

    private String bankName;
    private String bankCode;
}
