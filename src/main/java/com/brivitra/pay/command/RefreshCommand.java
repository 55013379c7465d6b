/*
 * Names the order whose status is refreshed by id, company and number.
 */
package com.brivitra.pay.command;

import lombok.Data;

@Data
public class RefreshCommand {
    private Long id;
    private Long companyId;
    private String orderNumber;
}
