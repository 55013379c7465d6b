/*
 * Lombok bean that holds a pre-order's order, staff, store, merchant, QR code and timeout values
 * together.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class PreOrderCacheDTO {
    private Long orderId;
    private Long staffId;
    private Long storeId;
    private Long merchantId;
    private String qrcodeCode;
    private Integer timeout;
}
