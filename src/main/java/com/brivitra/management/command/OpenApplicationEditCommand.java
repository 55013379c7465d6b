/*
 * Carries the id of an open application and the new name to give it.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class OpenApplicationEditCommand {
    private Long id;
    private String name;
}
