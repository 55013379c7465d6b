/*
 * Tests MonitorService's order and refund monitors, which return failed, succeeded and total
 * counts plus a fail rate as text. Each counting test inserts bare rows directly through the pay
 * mappers, setting only a status and a create time. Those rows are checked against the figures the
 * monitor reported just before they were added. assertCounts holds the shared checks: the three
 * count deltas, and a fail rate computed from the later figures as failed over total in "0.00"
 * form. A separate test covers a zero-length window, where the expected rate is the bare string
 * "0".
 */
package com.brivitra.monitor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.monitor.service.dto.TransactionMonitorDTO;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The monitor counts every order of the window, so each test compares the figures before and
 * after its own orders of a minute ago.
 */
@SpringBootTest
class MonitorServiceTest {

    @Autowired
    private MonitorService monitorService;
    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    /**
     * Computed once per test instance, so every row a test inserts carries the same create time,
     * one minute back. That falls inside the window of 30 requested below.
     */
    private final Date minuteAgo = DateUtils.addMinutes(new Date(), -1);

    @Test
    void orderMonitorCountsFailedSucceededAndAllOrders() {
        TransactionMonitorDTO before = monitorService.getOrderMonitorData(30L);
        // FAIL, SUCCESS, SUCCESS, CLOSE gives deltas of fail +1, success +2 and total +4, so a
        // closed order is counted only in the total.
        for (OrderPayStatusEnum status : Arrays.asList(OrderPayStatusEnum.FAIL, OrderPayStatusEnum.SUCCESS,
                OrderPayStatusEnum.SUCCESS, OrderPayStatusEnum.CLOSE)) {
            AutoOrderPayWithBLOBs order = new AutoOrderPayWithBLOBs();
            order.setPayStatus(status.value);
            order.setCreateTime(minuteAgo);
            // Only the pay status and create time are set, so insertSelective leaves every other
            // column at its database default.
            orderPayMapper.insertSelective(order);
        }
        assertCounts(before, monitorService.getOrderMonitorData(30L), 1, 2, 4);
    }

    @Test
    void refundMonitorCountsFailedSucceededAndAllRefunds() {
        TransactionMonitorDTO before = monitorService.getRefundMonitorData(30L);
        // FAIL, FAIL, SUCCESS, REFUNDING gives fail +2, success +1 and total +4, so a refund still
        // in progress counts only toward the total.
        for (OrderRefundStatusEnum status : Arrays.asList(OrderRefundStatusEnum.FAIL, OrderRefundStatusEnum.FAIL,
                OrderRefundStatusEnum.SUCCESS, OrderRefundStatusEnum.REFUNDING)) {
            AutoOrderRefund refund = new AutoOrderRefund();
            refund.setStatus(status.value);
            refund.setCreateTime(minuteAgo);
            orderRefundMapper.insertSelective(refund);
        }
        assertCounts(before, monitorService.getRefundMonitorData(30L), 2, 1, 4);
    }

    @Test
    void anEmptyWindowHasAZeroFailRate() {
        // A window of 0 must hold no orders. With a zero total the rate is expected as "0", not
        // the "0.00" pattern checked by assertCounts, so no division by the total is involved.
        TransactionMonitorDTO empty = monitorService.getOrderMonitorData(0L);
        assertEquals(Arrays.asList(0L, "0"), Arrays.asList(empty.getTotalNumber(), empty.getFailRate()));
        assertEquals("0", monitorService.getRefundMonitorData(0L).getFailRate());
    }

    /**
     * The counts are compared as one list, so a failure shows all three figures together.
     */
    private static void assertCounts(TransactionMonitorDTO before, TransactionMonitorDTO after, long fail, long success, long total) {
        assertEquals(Arrays.asList(before.getFailNumber() + fail, before.getSuccessNumber() + success, before.getTotalNumber() + total),
                Arrays.asList(after.getFailNumber(), after.getSuccessNumber(), after.getTotalNumber()));
        // The rate is recomputed from the later figures alone, for example 2 failed of 8 gives
        // 0.25 and the text "0.25". The expected string is built with the same "0.00" pattern the
        // service output is compared against.
        assertEquals(new DecimalFormat("0.00").format((double) after.getFailNumber() / after.getTotalNumber()), after.getFailRate());
    }
}
