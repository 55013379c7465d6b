/*
 * Input for refund settings: a password entered twice for confirmation, and the disabled flag.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class RefundConfigCommand {
    /**
     * AES-encrypted, like confirmPassword.
     */
    private String password;
    private String confirmPassword;
    private Byte isDisabled;
}
