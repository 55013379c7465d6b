/*
 * Reports, for the last N minutes, how many pay orders and refunds were created, how many are in
 * the failure state and how many in the success state, plus a failure ratio. Each method builds a
 * window ending now, runs three count queries through its mapper with the same bounds, and fills a
 * new TransactionMonitorDTO.
 */
package com.brivitra.monitor.service.impl;

import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.monitor.service.MonitorService;
import com.brivitra.monitor.service.dto.TransactionMonitorDTO;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;

import java.sql.Date;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorServiceImpl implements MonitorService {

    private static final Logger log = LoggerFactory.getLogger(MonitorServiceImpl.class);

    /**
     * Counts pay-order rows; only getOrderMonitorData uses it.
     */
    @Autowired
    private AutoOrderPayMapper autoOrderPayMapper;

    /**
     * Counts refund rows; only getRefundMonitorData uses it.
     */
    @Autowired
    private AutoOrderRefundMapper autoOrderRefundMapper;

    @Override
    public TransactionMonitorDTO getOrderMonitorData(Long time) {
        TransactionMonitorDTO transactionMonitorDTO = new TransactionMonitorDTO();
        LocalDateTime nowTime = LocalDateTime.now();
        // time is unboxed here, so null throws NullPointerException; for time=15 at 10:30 the
        // window runs from 10:15 to 10:30 local time.
        LocalDateTime lessTime = nowTime.minus(time, ChronoUnit.MINUTES);

        AutoOrderPayExample failPayExample = new AutoOrderPayExample();
        // Date.from resolves to the static java.util.Date.from, so both bounds keep their time of
        // day once the local clock is mapped to an instant through the system default zone.
        failPayExample.createCriteria()
                .andPayStatusEqualTo(OrderPayStatusEnum.FAIL.value)
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        AutoOrderPayExample successPayExample = new AutoOrderPayExample();
        successPayExample.createCriteria()
                .andPayStatusEqualTo(OrderPayStatusEnum.SUCCESS.value)
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        // There is no status filter, so the total also counts rows in any other status, and
        // success plus fail can be below total.
        AutoOrderPayExample totalPayExample = new AutoOrderPayExample();
        totalPayExample.createCriteria()
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        // All three counts share the same fixed bounds, so rows created after nowTime are left out
        // of each of them.
        Long failCount = autoOrderPayMapper.countByExample(failPayExample);
        Long totalCount = autoOrderPayMapper.countByExample(totalPayExample);

        transactionMonitorDTO.setFailNumber(failCount);
        transactionMonitorDTO.setSuccessNumber(autoOrderPayMapper.countByExample(successPayExample));
        transactionMonitorDTO.setTotalNumber(totalCount);

        DecimalFormat df = new DecimalFormat("0.00");
        // An empty window yields "0" rather than "0.00" and avoids 0/0, which would format as NaN.
        if (totalCount == 0){
            transactionMonitorDTO.setFailRate("0");
        }else {
            // The rate is a fraction, not a percent: 1 failure in 3 orders gives 0.333...,
            // formatted as "0.33".
            transactionMonitorDTO.setFailRate(df.format((double)failCount / totalCount));
        }
        return transactionMonitorDTO;
    }

    @Override
    public TransactionMonitorDTO getRefundMonitorData(Long time) {
        TransactionMonitorDTO transactionMonitorDTO = new TransactionMonitorDTO();
        LocalDateTime nowTime = LocalDateTime.now();
        // Same window rule as the order method: null time throws, and the bounds go through the
        // system default zone.
        LocalDateTime lessTime = nowTime.minus(time, ChronoUnit.MINUTES);

        AutoOrderRefundExample failRefundExample = new AutoOrderRefundExample();
        // Refunds filter on the status column, where orders use the pay status column, each
        // compared with its own enum's value.
        failRefundExample.createCriteria()
                .andStatusEqualTo(OrderRefundStatusEnum.FAIL.value)
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        AutoOrderRefundExample successRefundExample = new AutoOrderRefundExample();
        successRefundExample.createCriteria()
                .andStatusEqualTo(OrderRefundStatusEnum.SUCCESS.value)
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        AutoOrderRefundExample totalRefundExample = new AutoOrderRefundExample();
        totalRefundExample.createCriteria()
                .andCreateTimeBetween(Date.from(lessTime.atZone(ZoneId.systemDefault()).toInstant()), Date.from(nowTime.atZone(ZoneId.systemDefault()).toInstant()));

        Long failCount = autoOrderRefundMapper.countByExample(failRefundExample);
        Long totalCount = autoOrderRefundMapper.countByExample(totalRefundExample);

        transactionMonitorDTO.setFailNumber(failCount);
        transactionMonitorDTO.setSuccessNumber(autoOrderRefundMapper.countByExample(successRefundExample));
        transactionMonitorDTO.setTotalNumber(totalCount);

        DecimalFormat df = new DecimalFormat("0.00");
        if (totalCount == 0){
            transactionMonitorDTO.setFailRate("0");
        }else {
            // Same two-decimal fraction: 2 failed of 8 refunds gives "0.25".
            transactionMonitorDTO.setFailRate(df.format((double)failCount / totalCount));
        }

        return transactionMonitorDTO;
    }
}
