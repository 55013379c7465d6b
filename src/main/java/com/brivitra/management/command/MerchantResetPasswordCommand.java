/*
 * Carries the id of the target merchant and the new password to set for it.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class MerchantResetPasswordCommand {
    private Long id;
    private String password;
}
