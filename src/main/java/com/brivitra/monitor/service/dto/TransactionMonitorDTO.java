package com.brivitra.monitor.service.dto;

import lombok.Data;

/**
 * @description 交易、退款监控数据
 */
@Data
public class TransactionMonitorDTO {

    /**
     * 失败率
     */
    private String failRate;

    /**
     * 总数
     */
    private Long totalNumber;

    /**
     * 成功数
     */
    private Long successNumber;

    /**
     * 失败数
     */
    private Long failNumber;
}
