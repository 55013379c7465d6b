/*
 * Sets up, for each test, a new company with its merchant, an admin staff and an open-API
 * application, and logs in as that staff on the test's thread through StaffThreadLocalUtils.
 * Subclasses read these fields to build commands and use the helpers to look up stored orders and
 * to act as the payer. The login set before a test is removed after it, so a test that changes the
 * login's merchant id does not carry that change into the next one.
 */
package com.brivitra.pay;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.pay.command.MicroPayCommand;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.math.BigDecimal;
import java.net.URL;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * For the tests of the payment jobs: a merchant of each test's own, logged in as its admin staff, and the steps of
 * payers and callers, against the gateway stand-in at poly.host.
 */
abstract class PayTestSupport {

    /**
     * The service under test; the mappers below write the fixtures and read back the rows the
     * service stores.
     */
    @Autowired
    PayService payService;
    @Autowired
    AutoCompanyMapper companyMapper;
    @Autowired
    AutoMerchantMapper merchantMapper;
    @Autowired
    AutoStaffMapper staffMapper;
    @Autowired
    AutoOpenApplicationMapper openApplicationMapper;
    @Autowired
    AutoQrcodeMapper qrcodeMapper;
    @Autowired
    AutoOrderPayMapper orderPayMapper;
    @Autowired
    AutoOrderRefundMapper orderRefundMapper;
    /**
     * Base URL of the gateway; customerPays builds on it, and the payment page URL returned by a
     * pre-order starts with it.
     */
    @Value("${poly.host}")
    String polyHost;

    /**
     * Replaced before every test by merchant(); subclasses read them directly.
     */
    AutoCompany company;
    AutoMerchant merchant;
    AutoStaff staff;
    String appid;

    /** A company with its aggregation number, its merchant, admin staff and open application; logged in as that staff. */
    @BeforeEach
    void merchant() {
        // A 12-character hex suffix keeps every name, number and appid unique, so tests sharing a
        // database do not collide on out trade numbers or lookups.
        String n = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        company = new AutoCompany();
        company.setName("shop " + n);
        // The sequence number is what open-API calls send as merchantNo; the aggregation number is
        // what getSdkAuth returns as the gateway merchant id.
        company.setSequenceNum("S" + n);
        company.setAggMerchantNum("AGG" + n);
        // The rows below read company.getId() after this insert, so the mapper must write the
        // generated key back into the object.
        companyMapper.insertSelective(company);
        merchant = new AutoMerchant();
        merchant.setCompanyId(company.getId());
        merchant.setIsvId(1L);
        merchant.setAgentId(2L);
        // No sub-agent: -1, which the login copies below.
        merchant.setSubAgentId(-1L);
        merchantMapper.insertSelective(merchant);
        staff = new AutoStaff();
        staff.setCompanyId(company.getId());
        staff.setName("cashier " + n);
        staff.setStaffNum("N" + n);
        staff.setIsAdmin((byte) 1);
        staffMapper.insertSelective(staff);
        AutoOpenApplication application = new AutoOpenApplication();
        appid = "app" + n;
        application.setAppid(appid);
        // The secret repeats the appid's suffix, which lets tests recompute it from appid when
        // checking signatures.
        application.setSecret("secret" + n);
        application.setCompanyId(company.getId());
        openApplicationMapper.insertSelective(application);
        // Login comes last so it can carry the generated merchant and staff ids.
        login(merchant, staff);
    }

    /** Logs in as the staff of the merchant, with the view of the whole company (as StaffSecurityAspect does). */
    static void login(AutoMerchant merchant, AutoStaff staff) {
        LoginStaffDTO login = new LoginStaffDTO();
        login.setPlatform((byte) 1);
        login.setSystemLevel((byte) 20);
        login.setCompanyId(merchant.getCompanyId());
        login.setMerchantId(merchant.getId());
        login.setStaffId(staff.getId());
        login.setStoreId(-1L);
        login.setIsvId(merchant.getIsvId());
        login.setAgentId(merchant.getAgentId());
        login.setSubAgentId(merchant.getSubAgentId());
        StaffThreadLocalUtils.setLoginStaffDTO(login);
        // The view range is the second thread-local value; logout clears both.
        StaffThreadLocalUtils.setViewRange(MageViewRangeEnum.COMPANY_ALL);
    }

    @AfterEach
    void logout() {
        // Both thread-local values are cleared after every test, so a test that repointed the
        // merchant id leaves nothing behind for the next test on this thread.
        StaffThreadLocalUtils.removeLoginStaffDTO();
        StaffThreadLocalUtils.removeViewRange();
    }

    /**
     * By primary key; the overload below looks the order up by its order number.
     */
    AutoOrderPayWithBLOBs order(Long id) {
        return orderPayMapper.selectByPrimaryKey(id);
    }

    AutoOrderPayWithBLOBs order(String orderNumber) {
        AutoOrderPayExample example = new AutoOrderPayExample();
        example.createCriteria().andOrderNumberEqualTo(orderNumber);
        // Throws IndexOutOfBoundsException when no order has the number.
        return orderPayMapper.selectByExampleWithBLOBs(example).get(0);
    }

    /** The customer pays the gateway order (what the payment page or the wallet does). */
    void customerPays(String tradeNumber) throws Exception {
        // Opening and closing the stream sends one GET to the gateway's pay page for the trade
        // number, which is what marks the order paid there; the body is never read.
        new URL(polyHost + "/pay/" + tradeNumber).openStream().close();
    }

    MicropPayResultDTO micropay(String amount, String authCode) {
        MicroPayCommand command = new MicroPayCommand();
        command.setAmount(new BigDecimal(amount));
        // Pay type 1 and terminal 1; the auth code's last four digits choose the outcome.
        command.setPayType((byte) 1);
        command.setPayTerminal((byte) 1);
        command.setAuthCode(authCode);
        return payService.micropay(command);
    }

    QrcodepayCommand qrcodepayCommand(String outTradeNo) {
        QrcodepayCommand command = new QrcodepayCommand();
        command.setAppid(appid);
        command.setMerchantNo(company.getSequenceNum());
        command.setVersion("V1.0");
        command.setOutTradeNo(outTradeNo);
        // 1250 cents, i.e. 12.50.
        command.setTotalAmount(1250);
        command.setBody("goods");
        command.setReturnUrl("http://127.0.0.1:9/notify");
        return command;
    }
}
