/*
 * The commission sum of one pay entry, with the sum kept as a string.
 */
package com.brivitra.datacenter.dto;

import lombok.Data;

/**
 * 佣金分组金额，key 为支付入口
 */
@Data
public class CommissionGroupDTO {
    private String key;
    private String sum;
}
