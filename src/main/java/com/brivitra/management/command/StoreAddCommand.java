/*
 * Input for creating a store: the company fields plus the id of the owning merchant.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class StoreAddCommand extends CompanyCommand {
    private Long merchantId;
}
