/*
 * Carries the single code that a QR-code payment's information is fetched by.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class QrcodepayGetInformationCommand {
    private String code;
}
