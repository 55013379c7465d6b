/*
 * Input for editing a store: the store id plus the shared company fields.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class StoreEditCommand extends CompanyCommand {
    private Long id;
}
