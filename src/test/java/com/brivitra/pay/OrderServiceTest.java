/*
 * Builds a paid order and a refund through PayService, then reads both back through OrderService
 * and checks the figures and the links between the two details. Both tests start from the merchant
 * and logged-in staff that PayTestSupport creates fresh, so the refund helper can take the first
 * refund of the order without ambiguity. The second test then repoints the login at another
 * merchant id and checks which exception each lookup raises.
 */
package com.brivitra.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.exception.PayTransactionException;
import com.brivitra.pay.exception.PayTransactionNoExitException;
import com.brivitra.pay.exception.RefundTransactionException;
import com.brivitra.pay.exception.RefundTransactionNoExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** The back office's detail of a payment and of a refund, on a payment and refund made through PayService. */
@SpringBootTest
class OrderServiceTest extends PayTestSupport {

    @Autowired
    private OrderService orderService;

    /** Refunds 4.00 of the paid order; returns the refund's id. */
    private Long refundFour(Long orderId) {
        RefundCommand refund = new RefundCommand();
        refund.setId(orderId);
        refund.setRefundTerminal((byte) 1);
        refund.setRefundFee(new BigDecimal("4.00"));
        payService.refund(refund);
        AutoOrderRefundExample example = new AutoOrderRefundExample();
        example.createCriteria().andOrderIdEqualTo(orderId);
        // Each test pays a fresh order, so the first refund row found for this order id is the one
        // just made.
        return orderRefundMapper.selectByExample(example).get(0).getId();
    }

    @Test
    void paymentDetailListsItsRefundsAndWhatIsLeftAndRefundDetailNamesItsPayment() {
        Long orderId = micropay("10.00", "134567890123456789").getId();
        Long refundId = refundFour(orderId);

        OrderPayInfoDTO pay = orderService.orderPayDetail(orderId);
        // The payment detail is checked against the staff and company created for this test.
        assertEquals(staff.getName(), pay.getStaffName());
        assertEquals(company.getName(), pay.getMerchantName());
        assertEquals((byte) 1, pay.getStatus());
        // 10.00 paid minus the 4.00 refunded leaves 6.00; compareTo is used because
        // BigDecimal.equals would also compare scale.
        assertEquals(0, new BigDecimal("6.00").compareTo(pay.getRefundableAmount()));
        assertEquals(refundId, pay.getOrderRefundNumberList().get(0).getId());

        OrderRefundInfoDTO refund = orderService.orderRefundDetail(refundId);
        // The refund detail carries its payment's order number and, further down, the payment
        // detail itself.
        assertEquals(pay.getOrderNumber(), refund.getOrderNumber());
        assertEquals((byte) 1, refund.getStatus());
        assertEquals(0, new BigDecimal("4.00").compareTo(refund.getAmount()));
        assertEquals(staff.getName(), refund.getStaffName());
        assertEquals(orderId, refund.getOrderPayInfoDTO().getId());
    }

    @Test
    void detailOfAnotherMerchantsOrderOrOfNoOrderIsRefused() {
        Long orderId = micropay("10.00", "134567890123456789").getId();
        Long refundId = refundFour(orderId);
        // With the login pointed at a merchant id this test does not own, both details are
        // refused, and the refund refusal's message names the staff who made the refund.
        StaffThreadLocalUtils.getLoginStaffDTO().setMerchantId(merchant.getId() + 1);
        assertThrows(PayTransactionException.class, () -> orderService.orderPayDetail(orderId));
        assertEquals("该笔退款单被" + staff.getName() + "操作退款，您无权限查看详情。",
                assertThrows(RefundTransactionException.class, () -> orderService.orderRefundDetail(refundId)).getMessage());
        // An id with no row is reported as missing rather than refused, even while the login still
        // points at the other merchant.
        assertThrows(PayTransactionNoExitException.class, () -> orderService.orderPayDetail(-1L));
        assertThrows(RefundTransactionNoExitException.class, () -> orderService.orderRefundDetail(-1L));
    }
}
