package com.brivitra.monitor.service;

import com.brivitra.monitor.service.dto.TransactionMonitorDTO;

import org.apache.ibatis.annotations.Param;

/**
 * @description 监控相关service
 */
public interface MonitorService {

    /**
     * 获取交易成功和失败的记录数
     * @param time 起始时间 ,单位为分钟
     * @return 交易记录
     */
    TransactionMonitorDTO getOrderMonitorData(@Param("time") Long time);

    /**
     * 获取退款成功和失败的记录数
     * @param time 起始时间,单位为分钟
     * @return 退款记录
     */
    TransactionMonitorDTO getRefundMonitorData(@Param("time") Long time);

}
