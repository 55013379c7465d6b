/*
 * Names an order to refresh after a timeout by id, order number, company and pay type.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class TimeoutStatusRefreshDto {
    private Long id;
    private String orderNumber;
    private Long companyId;
    private Byte payType;
}
