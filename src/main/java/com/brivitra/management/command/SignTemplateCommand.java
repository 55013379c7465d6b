/*
 * Selects a signing template by its pay channel and template type.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignTemplateCommand {
    private String payChannel;
    private String templateType;
}
