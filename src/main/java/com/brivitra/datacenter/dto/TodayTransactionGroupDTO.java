/*
 * The transaction sum and count of one group value pay, both kept as strings.
 */
package com.brivitra.datacenter.dto;

import lombok.Data;

/**
 * 交易分组数据，pay 为分组值（小时、支付入口或支付方式）
 */
@Data
public class TodayTransactionGroupDTO {
    private String key;
    private Byte pay;
    private String sum;
    private String count;
}
