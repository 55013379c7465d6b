/*
 * Drives each entry point of PayService end to end (open-API orders, the H5 and merchant QR
 * pre-order, wallet unified pay, cashier micropay, close, reverse and refunds) and checks both the
 * returned DTO and the stored order row. Pay status on the row reads 0 pending, 1 paid, 2 failed,
 * 3 closed and 4 reversed; refund status reads 2 after a part refund and 3 once the whole amount
 * is refunded. Open-API amounts are whole cents, so 1250 reads back as 12.50. Payments the gateway
 * leaves open are finished by customerPays and then read back through a refresh call.
 */
package com.brivitra.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.brivitra.management.MerchantConfigService;
import com.brivitra.management.command.RefundConfigCommand;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.GetSdkAuthCommand;
import com.brivitra.pay.command.MicroPayThirdCommand;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.command.QrcodepayGetInformationCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.RefreshThirdCommand;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.command.RefundListThirdCommand;
import com.brivitra.pay.command.RefundRefreshCommand;
import com.brivitra.pay.command.RefundRefreshThirdCommand;
import com.brivitra.pay.command.RefundThirdCommand;
import com.brivitra.pay.command.ReverseCommand;
import com.brivitra.pay.command.ReverseThirdCommand;
import com.brivitra.pay.command.UnifiedPayCommand;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.MicropPayThirdDTO;
import com.brivitra.pay.dto.QrcodepayDTO;
import com.brivitra.pay.dto.QrcodepayGetInformationDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.dto.RefundThirdDTO;
import com.brivitra.pay.dto.UnifiedPayDTO;
import com.brivitra.pay.exception.ArgumentWrongException;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OrderIllegalAccessException;
import com.brivitra.pay.exception.PayFailException;
import com.brivitra.pay.exception.QrcodeStatusException;
import com.brivitra.pay.exception.RefundPasswordException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.util.AESUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The payment jobs through PayService, each on a merchant of its own, against the gateway stand-in at poly.host.
 * Payment codes: the last four digits 1002 leave the payment pending, 1005 fail it, anything else pays.
 */
@SpringBootTest
class PayServiceTest extends PayTestSupport {

    /**
     * Used only by the refund test, to set the merchant's refund password.
     */
    @Autowired
    private MerchantConfigService merchantConfigService;

    /**
     * Builds an open-API cashier payment for this test's application and company; totalAmount is
     * in cents and the auth code's last four digits pick the gateway's outcome.
     */
    private MicroPayThirdCommand micropayThirdCommand(String outTradeNo, int totalAmount, String authCode) {
        MicroPayThirdCommand command = new MicroPayThirdCommand();
        command.setAppid(appid);
        command.setMerchantNo(company.getSequenceNum());
        command.setOutTradeNo(outTradeNo);
        command.setTotalAmount(totalAmount);
        command.setAuthCode(authCode);
        return command;
    }

    @Test
    void qrcodepayOrderIsPreOrderedFromTheH5PageAndPaid() throws Exception {
        QrcodepayDTO dto = payService.qrcodepay(qrcodepayCommand("out-1"));
        assertEquals("0000", dto.getCode());
        // The response is signed with the application's secret: appid is app plus a suffix and the
        // secret is secret plus the same suffix, so substring(3) rebuilds it.
        assertEquals(SignatureUtils.sign(dto, "secret" + appid.substring(3)), dto.getSign());
        // The payment URL ends in ?code= followed by the token; 6 is the length of that marker.
        String token = dto.getPaymentUrl().substring(dto.getPaymentUrl().indexOf("?code=") + 6);

        QrcodepayGetInformationCommand information = new QrcodepayGetInformationCommand();
        information.setCode(token);
        QrcodepayGetInformationDTO info = payService.selectInformation(information);
        assertEquals(company.getName(), info.getStoreName());
        // The 1250 cents sent by qrcodepayCommand come back as 12.50.
        assertEquals(0, new BigDecimal("12.50").compareTo(info.getAmount()));

        PreOrderCommand preOrder = new PreOrderCommand();
        preOrder.setToken(token);
        preOrder.setPayEntry((byte) 1);
        // Pre-ordering with pay entry 1 returns the gateway's payment page for this order.
        assertTrue(payService.preOrder(preOrder).getUrl().startsWith(polyHost + "/pay/"));
        AutoOrderPayWithBLOBs order = order(dto.getTradeNo());
        // After the pre-order the row records request status 1 and terminal 4 for this H5 flow.
        assertEquals((byte) 1, order.getRequestStatus());
        assertEquals((byte) 4, order.getPayTerminal());
        assertEquals("支付宝直连", order.getPayChannelName());

        // Until the customer pays at the gateway the order stays unpaid; refreshThird then pulls
        // the paid state by the caller's out trade no.
        customerPays(order.getTradeNumber());
        RefreshThirdCommand refresh = new RefreshThirdCommand();
        refresh.setAppid(appid);
        refresh.setOutTradeNo("out-1");
        assertEquals((byte) 1, payService.refreshThird(refresh).getTradeStatus());
        assertEquals((byte) 1, order(order.getId()).getPayStatus());
        // Of 12.50 paid the merchant is credited 12.42, so 0.08 is withheld.
        assertEquals(0, new BigDecimal("12.42").compareTo(order(order.getId()).getMerchantAmount()));

        // the token is spent with the pre-order
        assertEquals("二维码已经过期，请重新扫码", assertThrows(PayFailException.class, () -> payService.preOrder(preOrder)).getMessage());
    }

    @Test
    void qrcodepayRefusesAWrongVersionAndAReusedOutTradeNo() {
        QrcodepayCommand command = qrcodepayCommand("out-2");
        // Only the case differs between the refused v1.0 and the accepted V1.0, so the version is
        // matched case-sensitively.
        command.setVersion("v1.0");
        assertThrows(OpenApiParameterException.class, () -> payService.qrcodepay(command));
        command.setVersion("V1.0");
        payService.qrcodepay(command);
        // The same out trade no a second time for the same application is refused as a duplicate.
        assertThrows(OpenApiOrderNumberUniquenessException.class, () -> payService.qrcodepay(command));
    }

    @Test
    void merchantQrcodeIsPreOrderedUntilItIsDisabled() {
        AutoQrcode qrcode = new AutoQrcode();
        qrcode.setCode(UUID.randomUUID().toString());
        qrcode.setName("desk 1");
        qrcode.setMerchantId(merchant.getId());
        // Store -1 is the same store id the login carries.
        qrcode.setStoreId(-1L);
        qrcode.setStaffId(staff.getId());
        // A fixed amount on the code: the payer's amount is checked against it.
        qrcode.setAmount(new BigDecimal("3.00"));
        qrcodeMapper.insertSelective(qrcode);
        QrcodepayGetInformationCommand information = new QrcodepayGetInformationCommand();
        information.setCode(qrcode.getCode());
        PreOrderCommand preOrder = new PreOrderCommand();
        preOrder.setToken(payService.selectInformation(information).getToken());
        preOrder.setPayEntry((byte) 0);
        preOrder.setAmount(new BigDecimal("3.01"));
        // 3.01 against the fixed 3.00 is refused.
        assertThrows(ArgumentWrongException.class, () -> payService.preOrder(preOrder));

        // 3 has a different scale from 3.00 yet is accepted, so the amount is compared by value.
        preOrder.setAmount(new BigDecimal("3"));
        payService.preOrder(preOrder);
        AutoOrderPayExample example = new AutoOrderPayExample();
        example.createCriteria().andQrcodeIdEqualTo(qrcode.getId());
        AutoOrderPayWithBLOBs order = orderPayMapper.selectByExampleWithBLOBs(example).get(0);
        // A merchant QR pre-order is stored as terminal 5, still pending, with a gateway trade
        // number already assigned.
        assertEquals((byte) 5, order.getPayTerminal());
        assertEquals((byte) 0, order.getPayStatus());
        assertNotNull(order.getTradeNumber());

        // Disabling the code does not stop selectInformation from issuing a token, but the
        // pre-order made with it is refused.
        qrcode.setIsDisabled((byte) 1);
        qrcodeMapper.updateByPrimaryKeySelective(qrcode);
        preOrder.setToken(payService.selectInformation(information).getToken());
        assertThrows(QrcodeStatusException.class, () -> payService.preOrder(preOrder));
    }

    @Test
    void unifiedPayGivesTheWalletItsPayInfo() throws Exception {
        UnifiedPayCommand command = new UnifiedPayCommand();
        command.setAppid(appid);
        command.setMerchantNo(company.getSequenceNum());
        command.setVersion("V1.0");
        command.setOutTradeNo("out-3");
        // 200 cents, paid with pay type 6; subAppid and subOpenId are passed on to the wallet.
        command.setTotalAmount(200);
        command.setPayEntry((byte) 0);
        command.setPayType((byte) 6);
        command.setSubAppid("wx-applet");
        command.setSubOpenId("openid-1");
        UnifiedPayDTO dto = payService.unifiedPay(command);
        assertEquals("0000", dto.getCode());
        // payInfo is a JSON string for the wallet: its appId is the sub app id, its package names
        // the gateway trade number as the prepay id, and no transactionNumber key is passed on.
        Map<?, ?> payInfo = JSON.parseObject(dto.getPayInfo(), Map.class);
        assertEquals("wx-applet", payInfo.get("appId"));
        assertFalse(payInfo.containsKey("transactionNumber"));

        AutoOrderPayWithBLOBs order = order(dto.getTradeNo());
        assertEquals("prepay_id=" + order.getTradeNumber(), payInfo.get("package"));
        customerPays(order.getTradeNumber());
        RefreshCommand refresh = new RefreshCommand();
        refresh.setId(order.getId());
        // refreshAuto reads the paid state back after customerPays.
        assertEquals((byte) 1, payService.refreshAuto(refresh).getStatus());

        command.setOutTradeNo("out-4");
        command.setPayType((byte) 3);
        // The same command with pay type 3 and a new out trade no is refused.
        assertThrows(OpenApiUnknownErrorException.class, () -> payService.unifiedPay(command));
    }

    @Test
    void micropayPaysOrFailsByThePaymentCode() {
        // A code without a special ending pays: status 1 on both the result and the row, recorded
        // with pay entry 0.
        MicropPayResultDTO paid = micropay("10.00", "134567890123456789");
        assertEquals((byte) 1, paid.getPayStatus());
        assertEquals((byte) 0, order(paid.getId()).getPayEntry());
        assertEquals((byte) 1, order(paid.getId()).getPayStatus());
        // Of 10.00 the merchant is credited 9.94, so 0.06 is withheld.
        assertEquals(0, new BigDecimal("9.94").compareTo(order(paid.getId()).getMerchantAmount()));

        // Ends in 1005, so the gateway fails it; the failure comes back as status 2, not as an
        // exception.
        MicropPayResultDTO failed = micropay("1.00", "281234567890121005");
        assertEquals((byte) 2, failed.getPayStatus());
        assertEquals((byte) 2, order(failed.getId()).getPayStatus());

        // This code gets no result at all: the call throws instead.
        assertThrows(OpenApiUnknownErrorException.class, () -> micropay("1.00", "991234567890123456"));
    }

    @Test
    void micropayThirdPaysForTheStaffOfTheOpenIdAndRefusesAReusedOutTradeNo() {
        MicroPayThirdCommand command = micropayThirdCommand("out-5", 888, "251234567890123456");
        // The open id carries the staff number of this test's staff.
        command.setOpenId(staff.getStaffNum());
        MicropPayThirdDTO dto = payService.micropayThird(command);
        assertEquals((byte) 1, dto.getTradeStatus());
        // Amounts stay in cents both ways: 888 in, 888 out.
        assertEquals(888, dto.getTradeAmount());
        assertNotNull(dto.getEndTime());
        // Reusing the out trade no is refused even though the first payment went through.
        assertThrows(OpenApiOrderNumberUniquenessException.class, () -> payService.micropayThird(command));
    }

    @Test
    void sdkAuthIsAskedForTheLoginsMerchant() {
        GetSdkAuthCommand command = new GetSdkAuthCommand();
        command.setDeviceId("device-1");
        command.setRawData("raw-data");
        var dto = payService.getSdkAuth(command);
        // The gateway merchant id is the company's aggregation number, and the device id comes
        // back as the store id.
        assertEquals(company.getAggMerchantNum(), dto.getMchId());
        assertEquals("device-1", dto.getStoreId());
        assertNotNull(dto.getAuthInfo());
    }

    @Test
    void pendingPaymentIsRefreshedThenClosed() {
        // Ends in 1002, so the gateway leaves it pending and a refresh still reports 0.
        MicropPayResultDTO pending = micropay("5.00", "131234567890121002");
        assertEquals((byte) 0, pending.getPayStatus());
        RefreshCommand refresh = new RefreshCommand();
        refresh.setId(pending.getId());
        assertEquals((byte) 0, payService.refresh(refresh).getStatus());

        CloseCommand close = new CloseCommand();
        close.setId(pending.getId());
        // With the login pointed at another merchant id the close is refused; restoring the id
        // lets it through.
        StaffThreadLocalUtils.getLoginStaffDTO().setMerchantId(merchant.getId() + 1);
        assertThrows(OrderIllegalAccessException.class, () -> payService.close(close));
        StaffThreadLocalUtils.getLoginStaffDTO().setMerchantId(merchant.getId());
        payService.close(close);
        assertEquals((byte) 3, order(pending.getId()).getPayStatus());
        // After the close both the row and refreshAuto report 3.
        assertEquals((byte) 3, payService.refreshAuto(refresh).getStatus());
    }

    @Test
    void reverseCancelsAnOrderOnce() {
        MicropPayResultDTO pending = micropay("5.00", "131234567890121002");
        ReverseCommand reverse = new ReverseCommand();
        reverse.setId(pending.getId());
        // reverse returns true and marks the order 4; a second reverse through reverseAuto is
        // refused.
        assertTrue(payService.reverse(reverse));
        assertEquals((byte) 4, order(pending.getId()).getPayStatus());
        assertThrows(OpenApiUnknownErrorException.class, () -> payService.reverseAuto(reverse));

        // A paid open-API order can be reversed by out trade no as well, after which refreshThird
        // reports 4.
        payService.micropayThird(micropayThirdCommand("out-6", 100, "281234567890123456"));
        ReverseThirdCommand reverseThird = new ReverseThirdCommand();
        reverseThird.setAppid(appid);
        reverseThird.setOutTradeNo("out-6");
        assertEquals("0000", payService.reverseThird(reverseThird).getCode());
        RefreshThirdCommand refresh = new RefreshThirdCommand();
        refresh.setAppid(appid);
        refresh.setOutTradeNo("out-6");
        assertEquals((byte) 4, payService.refreshThird(refresh).getTradeStatus());
    }

    @Test
    void refundNeedsTheRefundPasswordAndStaysWithinThePaidAmount() throws Exception {
        merchantConfigService.list();
        RefundConfigCommand config = new RefundConfigCommand();
        config.setIsDisabled((byte) 1);
        // Passwords travel AES-encrypted; refunds are checked against the 246810 set here, so an
        // encrypted 135790 is refused.
        config.setPassword(AESUtils.encrypt("246810", "YOUR-AES-KEY-16B"));
        config.setConfirmPassword(config.getPassword());
        merchantConfigService.refundConfig(config);
        MicropPayResultDTO paid = micropay("10.00", "134567890123456789");
        RefundCommand refund = new RefundCommand();
        refund.setId(paid.getId());
        refund.setRefundTerminal((byte) 1);
        refund.setRefundFee(new BigDecimal("4.00"));
        refund.setPassword(AESUtils.encrypt("135790", "YOUR-AES-KEY-16B"));
        assertThrows(RefundPasswordException.class, () -> payService.refund(refund));

        refund.setPassword(AESUtils.encrypt("246810", "YOUR-AES-KEY-16B"));
        // Refunding 4.00 of 10.00 moves the order's refund status to 2.
        RefundDTO dto = payService.refund(refund);
        assertEquals((byte) 1, dto.getStatus());
        assertEquals((byte) 2, order(paid.getId()).getRefundStatus());
        // 6.00 is what remains, so 6.01 is refused and 6.00 refunds the rest, moving the refund
        // status to 3.
        refund.setRefundFee(new BigDecimal("6.01"));
        assertThrows(OpenApiUnknownErrorException.class, () -> payService.refund(refund));
        refund.setRefundFee(new BigDecimal("6.00"));
        payService.refund(refund);
        assertEquals((byte) 3, order(paid.getId()).getRefundStatus());
    }

    @Test
    void refundThroughTheOpenApiIsRefreshedAndListed() {
        // 1000 cents paid, of which 300 are refunded through the open API by out trade no.
        String tradeNo = payService.micropayThird(micropayThirdCommand("out-7", 1000, "101234567890123456")).getTradeNo();

        RefundThirdCommand refund = new RefundThirdCommand();
        refund.setAppid(appid);
        refund.setMerchantNo(company.getSequenceNum());
        refund.setOutTradeNo("out-7");
        refund.setOutRefundNo("refund-1");
        refund.setRefundAmount(300);
        RefundThirdDTO dto = payService.refundThird(refund);
        assertEquals((byte) 1, dto.getTradeRefundStatus());
        assertEquals(tradeNo, dto.getTradeNo());
        // The same out refund no is refused the second time.
        assertThrows(OpenApiOrderNumberUniquenessException.class, () -> payService.refundThird(refund));

        RefundRefreshThirdCommand refreshThird = new RefundRefreshThirdCommand();
        refreshThird.setAppid(appid);
        refreshThird.setOutRefundNo("refund-1");
        // refundRefreshThird finds the refund by the caller's out refund no and reports the amount
        // in cents.
        assertEquals(300, payService.refundRefreshThird(refreshThird).getRefundAmount());

        RefundRefreshCommand refresh = new RefundRefreshCommand();
        AutoOrderRefundExample example = new AutoOrderRefundExample();
        // The gateway refund number from the DTO locates the stored refund row, whose id feeds
        // refundRefresh.
        example.createCriteria().andRefundNumberEqualTo(dto.getTradeRefundNo());
        refresh.setId(orderRefundMapper.selectByExample(example).get(0).getId());
        assertEquals((byte) 1, payService.refundRefresh(refresh).getStatus());

        RefundListThirdCommand list = new RefundListThirdCommand();
        list.setAppid(appid);
        list.setTradeNo(tradeNo);
        // Listing by the gateway trade no returns the caller's own refund number.
        assertEquals("refund-1", payService.refundListThird(list).getList().get(0).getOutRefundNo());
    }
}
