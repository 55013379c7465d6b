/*
 * Carries the company id and creator of a merchant-creation request.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class MerchantCreateToUnipayCommand {
    private Long companyId;
    private Long creator;
}
