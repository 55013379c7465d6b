/*
 * Input for creating a merchant: the company fields plus login username, contact email and
 * category.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class MerchantAddCommand extends CompanyCommand {
    private String username;
    private String contactEmail;
    private String category;
}
