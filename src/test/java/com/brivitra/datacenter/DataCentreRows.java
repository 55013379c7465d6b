/*
 * Shared Spring Boot test base: injected mappers, helpers that insert companies, agents,
 * merchants, pay and refund orders and settled bills, and a login that puts a cached login DTO and
 * a view range into thread-locals. Tests call login() before each service call, and the AfterEach
 * hook clears both thread-locals. Times come from at(), ids from newId() and names from unique(),
 * so tests share no fixed rows.
 */
package com.brivitra.datacenter;

import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.pay.dao.AutoOrderBillMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderBill;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.security.cache.LoginCache;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Rows made through the generated mappers for the data-centre tests, and the login as
 * StaffSecurityAspect sets it. Every test scopes its rows by ids of its own.
 */
@SpringBootTest
abstract class DataCentreRows {

    /** The day the rows are made on; the services measure their windows from the date asked. */
    static final LocalDateTime DAY = LocalDateTime.of(2024, 3, 15, 0, 0);

    @Autowired
    AutoOrderPayMapper payMapper;
    @Autowired
    AutoOrderRefundMapper refundMapper;
    @Autowired
    AutoOrderBillMapper billMapper;
    @Autowired
    AutoMerchantMapper merchantMapper;
    @Autowired
    AutoAgentMapper autoAgentMapper;
    @Autowired
    AutoCompanyMapper companyMapper;
    @Autowired
    AutoStaffMapper staffMapper;
    @Autowired
    LoginCache loginCache;

    /**
     * Adds days and hours to DAY in the JVM's default zone; at(0, 9) is nine o'clock on DAY,
     * at(-3, 9) the same hour three days earlier.
     */
    static Date at(int dayOffset, int hour) {
        return Date.from(DAY.plusDays(dayOffset).plusHours(hour).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * A random long from 1,000,000 up to Long.MAX_VALUE exclusive, above small ids and the -1 used
     * for "none".
     */
    static long newId() {
        return ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE);
    }

    /**
     * The prefix plus the first eight characters of a random UUID.
     */
    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Logs in as the aspect does: the cached login is read back by its token into the thread-locals. */
    void login(byte level, Long isvId, Long agentId, Long subAgentId, Long staffId, MageViewRangeEnum range) {
        LoginStaffDTO staff = new LoginStaffDTO();
        staff.setToken(unique("token-"));
        // Levels 20 and above get the merchant platform and terminal; lower levels such as 11 and
        // 12 get the BCRM ones.
        staff.setPlatform(level >= 20 ? PlatformEnum.MERCHANT.value : PlatformEnum.BCRM.value);
        staff.setTerminal(level >= 20 ? TerminalEnum.MERCHANT_WEB.value : TerminalEnum.BCRM_WEB.value);
        staff.setSystemLevel(level);
        staff.setIsvId(isvId);
        staff.setAgentId(agentId);
        staff.setSubAgentId(subAgentId);
        staff.setStaffId(staffId);
        loginCache.setLoginInfo(staff);
        StaffThreadLocalUtils.setLoginStaffDTO(loginCache.getLoginInfo(staff.getToken()));
        // The view range is held apart from the DTO in its own thread-local.
        StaffThreadLocalUtils.setViewRange(range);
    }

    /**
     * Runs after every test so a login cannot carry over to the next test on the same thread.
     */
    @AfterEach
    void logout() {
        StaffThreadLocalUtils.removeLoginStaffDTO();
        StaffThreadLocalUtils.removeViewRange();
    }

    /**
     * Inserts a company of the given system level and returns its generated id; agents, merchants
     * and stores each get one.
     */
    long company(String name, byte level) {
        AutoCompany company = new AutoCompany();
        company.setName(name);
        company.setSystemLevel(level);
        companyMapper.insertSelective(company);
        return company.getId();
    }

    /** An agent (level 11) or sub-agent (level 12) with a company of that level. */
    long agent(String name, byte level, long isvId, long parentId, byte status, Long creator, Date createTime) {
        AutoAgent agent = new AutoAgent();
        agent.setCompanyId(company(name, level));
        agent.setIsvId(isvId);
        // The parent's id goes into agentId; callers pass -1 for a top-level agent.
        agent.setAgentId(parentId);
        agent.setStatus(status);
        agent.setCreator(creator);
        agent.setCreateTime(createTime);
        autoAgentMapper.insertSelective(agent);
        return agent.getId();
    }

    /** A merchant with a company of its name and an admin staff whose username is the name too. */
    long merchant(String name, long isvId, long agentId, long subAgentId, Long creator, Date createTime) {
        AutoMerchant merchant = new AutoMerchant();
        // Merchant companies use level 20.
        merchant.setCompanyId(company(name, (byte) 20));
        merchant.setIsvId(isvId);
        merchant.setAgentId(agentId);
        merchant.setSubAgentId(subAgentId);
        merchant.setCreator(creator);
        merchant.setCreateTime(createTime);
        merchantMapper.insertSelective(merchant);
        AutoStaff admin = new AutoStaff();
        admin.setCompanyId(merchant.getCompanyId());
        // The admin's username is the merchant name, which is what the commission list shows as
        // the merchant account.
        admin.setUsername(name);
        admin.setIsAdmin((byte) 1);
        staffMapper.insertSelective(admin);
        return merchant.getId();
    }

    AutoOrderPayWithBLOBs pay(long isvId, long agentId, long subAgentId, long merchantId, int entry, int status,
                              String amount, Date createTime) {
        AutoOrderPayWithBLOBs pay = new AutoOrderPayWithBLOBs();
        pay.setIsvId(isvId);
        pay.setAgentId(agentId);
        pay.setSubAgentId(subAgentId);
        pay.setMerchantId(merchantId);
        // Store and staff are -1; entry is the pay entry the commission totals group by.
        pay.setStoreId(-1L);
        pay.setStaffId(-1L);
        pay.setOrderNumber(unique("P"));
        pay.setPayEntry((byte) entry);
        pay.setPayType((byte) 1);
        pay.setPayStatus((byte) status);
        pay.setAmount(new BigDecimal(amount));
        pay.setCreateTime(createTime);
        payMapper.insertSelective(pay);
        return pay;
    }

    /** A successful refund of the order. */
    AutoOrderRefund refund(AutoOrderPayWithBLOBs pay, String amount, Date createTime) {
        AutoOrderRefund refund = new AutoOrderRefund();
        refund.setOrderId(pay.getId());
        refund.setIsvId(pay.getIsvId());
        refund.setAgentId(pay.getAgentId());
        refund.setSubAgentId(pay.getSubAgentId());
        refund.setMerchantId(pay.getMerchantId());
        // Store and staff are -1 whatever the order carries.
        refund.setStoreId(-1L);
        refund.setStaffId(-1L);
        refund.setRefundNumber(unique("R"));
        refund.setAmount(new BigDecimal(amount));
        refund.setStatus((byte) 1);
        refund.setCreateTime(createTime);
        refundMapper.insertSelective(refund);
        return refund;
    }

    /** A settled bill (type 支付 or 退款) of the day; the commissions go to the given level's columns only. */
    void bill(String orderNumber, String type, int status, String merchantAmount, String level, String earn, String divided) {
        AutoOrderBill bill = new AutoOrderBill();
        bill.setOrderNumber(orderNumber);
        bill.setType(type);
        bill.setStatus((byte) status);
        bill.setMerchantAmount(new BigDecimal(merchantAmount));
        BigDecimal e = new BigDecimal(earn);
        // A null divided stays null; earnings are always parsed.
        BigDecimal d = divided == null ? null : new BigDecimal(divided);
        if ("isv".equals(level)) {
            bill.setIsvCommissionEarnings(e);
            bill.setIsvCommissionDivided(d);
        } else if ("agent".equals(level)) {
            bill.setAgentCommissionEarnings(e);
            bill.setAgentCommissionDivided(d);
        } else {
            bill.setSubAgentCommissionEarnings(e);
        }
        // Every bill is dated at(0, 0) whatever its order's time, so a refund of an older order
        // still bills on DAY.
        bill.setBillDate(at(0, 0));
        billMapper.insertSelective(bill);
    }
}
