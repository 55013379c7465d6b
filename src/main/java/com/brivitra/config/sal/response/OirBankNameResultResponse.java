package com.brivitra.config.sal.response;

import lombok.Data;

/**
 * Reply of the bank lookup by card number.
 */
@Data
public class OirBankNameResultResponse {

    private String bankName;
    private String bankCode;
}
