/*
 * Input for editing a merchant: the merchant id, the company fields, contact email and category.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class MerchantEditCommand extends CompanyCommand {
    private Long id;
    private String contactEmail;
    private String category;
}
