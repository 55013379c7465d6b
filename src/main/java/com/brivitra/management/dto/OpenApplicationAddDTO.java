/*
 * Carries the secret handed back after an open application is added.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class OpenApplicationAddDTO {
    private String secret;
}
