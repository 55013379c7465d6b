/*
 * Tests the bill jobs of OrderBillStorageService against orders that PayService creates. Each test
 * gets a new company, a merchant whose agent and sub-agent have fee logs, a staff login and a
 * configured appid of its own; logout puts the appid back and clears the login. Most tests share
 * one sequence: payRefundAndStoreTheBill pays, refunds and stores today's bill. moveToTheDay
 * shifts those rows to a random far-future day, and the day-wide jobs then run in order:
 * checkBill, then settleCommission, or produce. Results are read through bill and settlementLog,
 * and amounts turns BigDecimals into two-place text for comparison. mail polls the alarm mailbox
 * over IMAP for a subject naming the day.
 */
package com.brivitra.pay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoAgentServiceFeeLogMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLog;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.pay.command.DownloadBillCommand;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.pay.command.MicroPayCommand;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.constant.BillOrderTypeEnum;
import com.brivitra.pay.dao.AutoOrderBillFileMapper;
import com.brivitra.pay.dao.AutoOrderBillMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoSettlementLogMapper;
import com.brivitra.pay.dao.model.AutoOrderBill;
import com.brivitra.pay.dao.model.AutoOrderBillExample;
import com.brivitra.pay.dao.model.AutoOrderBillFileExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dao.model.AutoSettlementLog;
import com.brivitra.pay.dao.model.AutoSettlementLogExample;
import com.brivitra.security.cache.StaffThreadLocalUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SubjectTerm;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The settlement jobs on a day of orders that PayService makes at the gateway stand-in: a merchant of
 * a sub-agent (fee 0.50%) of an agent (fee 0.30%) is paid 100.00 by WeChat (service charge 0.60) and
 * refunds 30.00. The gateway keeps its bill per appid, so each test pays under an appid of its own.
 * Other tests put bills of their own on today; before the day-wide jobs run, this test's bills and
 * orders move to a day of their own.
 */
@SpringBootTest
class OrderBillStorageServiceTest {

    @Autowired
    private OrderBillStorageService billService;
    @Autowired
    private PayService payService;
    @Autowired
    private ConfigConstant configConstant;
    @Autowired
    private AutoCompanyMapper companyMapper;
    @Autowired
    private AutoMerchantMapper merchantMapper;
    @Autowired
    private AutoStaffMapper staffMapper;
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    @Autowired
    private AutoAgentServiceFeeLogMapper feeLogMapper;
    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;
    @Autowired
    private AutoOrderBillMapper orderBillMapper;
    @Autowired
    private AutoOrderBillFileMapper orderBillFileMapper;
    @Autowired
    private AutoSettlementLogMapper settlementLogMapper;
    @Value("${spring.mail.host}")
    private String mailHost;
    @Value("${mail.alarmTarget}")
    private String alarmTarget;
    @Value("${com.aliyun.oss.bucketHost.external}")
    private String bucketHost;

    /**
     * The date the gateway bill is fetched for, in the same yyyy-MM-dd form that getBill passes
     * on.
     */
    private final String today = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
    /**
     * A random day up to two million days after the start of 2100, roughly five thousand years.
     * Each test instance gets a day holding only its own rows, and mail subjects that name it are
     * distinct.
     */
    private final String day = LocalDate.of(2100, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(2_000_000)).toString();
    /**
     * Twelve hex characters of a random UUID with the dashes removed, used as a suffix on every
     * name and number the test makes.
     */
    private String n;
    /**
     * The appid configured before the test, kept so logout can put it back.
     */
    private String appid;
    private AutoCompany company;
    private AutoMerchant merchant;

    @BeforeEach
    void merchantOfASubAgent() {
        n = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        appid = configConstant.getAppid();
        // Replaced with "bill" + n for the length of the test; the download link later asks with
        // the same appid.
        configConstant.setAppid("bill" + n);
        company = new AutoCompany();
        company.setName("shop " + n);
        company.setSequenceNum("S" + n);
        company.setAggMerchantNum("AGG" + n);
        companyMapper.insertSelective(company);
        merchant = new AutoMerchant();
        merchant.setCompanyId(company.getId());
        merchant.setIsvId(1L);
        // The agent's fee is 0.30 and the sub-agent's 0.50, both taking effect yesterday, so the
        // pay bill later shows 0.30 and 0.50 as the agent and sub-agent rates.
        merchant.setAgentId(agent("0.30"));
        merchant.setSubAgentId(agent("0.50"));
        merchantMapper.insertSelective(merchant);
        AutoStaff staff = new AutoStaff();
        staff.setCompanyId(company.getId());
        staff.setIsAdmin((byte) 1);
        staffMapper.insertSelective(staff);
        // Sets the staff and merchant on the current thread, where PayService picks up the
        // merchant it pays for.
        PayServiceTest.login(merchant, staff);
    }

    @AfterEach
    void logout() {
        // The appid is restored and both thread-locals are removed, so a later test on the same
        // thread does not inherit this login.
        configConstant.setAppid(appid);
        StaffThreadLocalUtils.removeLoginStaffDTO();
        StaffThreadLocalUtils.removeViewRange();
    }

    /** An agent with its service fee in force since yesterday, or with no fee log when fee is null. */
    private Long agent(String fee) {
        AutoAgent agent = new AutoAgent();
        agent.setIsDeleted((byte) 0);
        autoAgentMapper.insertSelective(agent);
        // A null fee leaves the agent without any fee log, the case whose commission run fails.
        if (fee != null) {
            AutoAgentServiceFeeLog log = new AutoAgentServiceFeeLog();
            log.setAgentId(agent.getId());
            log.setServiceFee(new BigDecimal(fee));
            // Dated yesterday, so the fee is already in force both today and on the far-future
            // day.
            log.setEffectiveTime(DateUtils.addDays(new Date(), -1));
            feeLogMapper.insertSelective(log);
        }
        return agent.getId();
    }

    /** The refund of a payment of 100.00 (30.00 of it), both made through PayService; then the bill of today is stored. */
    private AutoOrderRefund payRefundAndStoreTheBill() {
        MicroPayCommand pay = new MicroPayCommand();
        pay.setAmount(new BigDecimal("100.00"));
        pay.setPayType((byte) 1);
        pay.setPayTerminal((byte) 1);
        pay.setAuthCode("134567890123456789");
        RefundCommand refund = new RefundCommand();
        // The micropay answer's id is the order id, which the refund of 30.00 is made against.
        refund.setId(payService.micropay(pay).getId());
        refund.setRefundTerminal((byte) 1);
        refund.setRefundFee(new BigDecimal("30.00"));
        payService.refund(refund);
        // The bill is stored only after both the payment and the refund exist, so today's bill
        // holds both.
        billService.getAndStoreBill(getBill(today));
        AutoOrderRefundExample example = new AutoOrderRefundExample();
        example.createCriteria().andOrderIdEqualTo(refund.getId());
        // One refund per order is made here, so the first row found by order id is this refund.
        return orderRefundMapper.selectByExample(example).get(0);
    }

    /** Moves the payment's and the refund's bills and rows to this test's day. */
    private void moveToTheDay(AutoOrderRefund refund) throws Exception {
        // Both bills are stamped with midnight of the day, the payment at 10:00 and the refund at
        // 11:00, so every row falls on that day.
        Date at = DateUtils.parseDate(day, "yyyy-MM-dd");
        for (AutoOrderBill bill : List.of(bill(order(refund).getOrderNumber(), BillOrderTypeEnum.PAY),
                bill(refund.getRefundNumber(), BillOrderTypeEnum.REFUND))) {
            bill.setBillDate(at);
            orderBillMapper.updateByPrimaryKeySelective(bill);
        }
        // A fresh object with only id and create time, so the selective update changes only the
        // create time.
        AutoOrderPayWithBLOBs order = new AutoOrderPayWithBLOBs();
        order.setId(refund.getOrderId());
        order.setCreateTime(DateUtils.addHours(at, 10));
        orderPayMapper.updateByPrimaryKeySelective(order);
        AutoOrderRefund moved = new AutoOrderRefund();
        moved.setId(refund.getId());
        moved.setCreateTime(DateUtils.addHours(at, 11));
        orderRefundMapper.updateByPrimaryKeySelective(moved);
    }

    private static GetBillCommand getBill(String date) {
        GetBillCommand command = new GetBillCommand();
        command.setDate(date);
        return command;
    }

    private AutoOrderPayWithBLOBs order(AutoOrderRefund refund) {
        return orderPayMapper.selectByPrimaryKey(refund.getOrderId());
    }

    private AutoOrderBill bill(String number, BillOrderTypeEnum type) {
        AutoOrderBillExample example = new AutoOrderBillExample();
        example.createCriteria().andOrderNumberEqualTo(number).andTypeEqualTo(type.name);
        List<AutoOrderBill> bills = orderBillMapper.selectByExample(example);
        // Exactly one bill per number and type is required, so a bill stored twice fails here.
        assertEquals(1, bills.size());
        return bills.get(0);
    }

    private AutoSettlementLog settlementLog(String date) throws Exception {
        AutoSettlementLogExample example = new AutoSettlementLogExample();
        example.createCriteria().andSettlementDateEqualTo(DateUtils.parseDate(date, "yyyy-MM-dd"));
        // get(0) throws when the date has no settlement log, which fails the calling test.
        return settlementLogMapper.selectByExample(example).get(0);
    }

    /** Amounts to two places, space-separated. */
    private static String amounts(BigDecimal... values) {
        // setScale(2) without a rounding mode only adds or drops zeros: 0.6 and 0.600 become
        // "0.60", while a value like 0.605 throws ArithmeticException.
        return Arrays.stream(values).map(v -> v.setScale(2).toPlainString()).collect(Collectors.joining(" "));
    }

    @Test
    void theDaysBillIsFetchedFromTheGatewayAndStoredOnceAgainstTheNumbers() throws Exception {
        AutoOrderRefund refund = payRefundAndStoreTheBill();
        // Storing the same day's bill a second time must not add rows; the size check in bill
        // proves it.
        billService.getAndStoreBill(getBill(today));

        AutoOrderBill pay = bill(order(refund).getOrderNumber(), BillOrderTypeEnum.PAY);
        AutoOrderBill back = bill(refund.getRefundNumber(), BillOrderTypeEnum.REFUND);
        assertEquals(company.getAggMerchantNum(), pay.getOutMerchantNum());
        assertEquals(order(refund).getTradeNumber(), pay.getTradeNumber());
        // The merchant keeps 100.00 − 0.60 = 99.40.
        assertEquals("100.00 99.40 0.60 0.20", amounts(pay.getAmount(), pay.getMerchantAmount(), pay.getServiceCharge(), pay.getIsvServiceRate()));
        // The refund gives back 30% of the charge: 0.60 × 30.00 / 100.00 = 0.18, leaving the
        // merchant 30.00 − 0.18 = 29.82.
        assertEquals("30.00 29.82 0.18", amounts(back.getAmount(), back.getMerchantAmount(), back.getServiceCharge()));
        assertEquals("微信直连", back.getPayChannelName());
        assertEquals(today, DateFormatUtils.format(back.getBillDate(), "yyyy-MM-dd"));
        // Status 0 together with both settlement flags at 0 shows that storing a bill neither
        // reconciles it nor computes commission.
        assertEquals((byte) 0, back.getStatus());
        AutoSettlementLog log = settlementLog(today);
        assertEquals("0 0", log.getIsReconciled() + " " + log.getIsCommissionCalculation());
    }

    @Test
    void theBillIsReconciledAgainstOrdersAndRefundsAndItsDifferencesMailed() throws Exception {
        AutoOrderRefund refund = payRefundAndStoreTheBill();
        // The rows are moved before being altered, so the day's reconciliation sees only this
        // test's payment, refund, stray bill and unbilled order.
        moveToTheDay(refund);
        // the refund is recorded at 29.99, the gateway billed 30.00
        AutoOrderRefund recorded = new AutoOrderRefund();
        recorded.setId(refund.getId());
        recorded.setAmount(new BigDecimal("29.99"));
        orderRefundMapper.updateByPrimaryKeySelective(recorded);
        // a bill row with no order, and a paid order missing from the bill
        AutoOrderBill stray = new AutoOrderBill();
        stray.setOrderNumber("B" + n);
        stray.setType(BillOrderTypeEnum.PAY.name);
        stray.setAmount(BigDecimal.ONE);
        stray.setBillDate(DateUtils.parseDate(day, "yyyy-MM-dd"));
        orderBillMapper.insertSelective(stray);
        AutoOrderPayWithBLOBs missing = new AutoOrderPayWithBLOBs();
        missing.setOrderNumber("M" + n);
        missing.setMerchantId(merchant.getId());
        missing.setPayStatus((byte) 1);
        orderPayMapper.insertSelective(missing);

        // Reconciliation is run for the day only.
        billService.checkBill(day);

        AutoOrderPayWithBLOBs order = order(refund);
        // Status 1 marks the payment that matches its order. Status 2 marks the refund whose
        // recorded 29.99 differs from the billed 30.00. Status 3 marks the bill row that has no
        // order.
        assertEquals((byte) 1, bill(order.getOrderNumber(), BillOrderTypeEnum.PAY).getStatus());
        assertEquals((byte) 2, bill(refund.getRefundNumber(), BillOrderTypeEnum.REFUND).getStatus());
        assertEquals((byte) 3, bill(stray.getOrderNumber(), BillOrderTypeEnum.PAY).getStatus());
        // The reconciled order takes the bill's service charge, and the refund likewise gets 0.18.
        assertEquals("1 0.60", order.getIsReconciled() + " " + amounts(order.getServiceCharge()));
        AutoOrderRefund reconciled = orderRefundMapper.selectByPrimaryKey(refund.getId());
        assertEquals("1 0.18", reconciled.getIsReconciled() + " " + amounts(reconciled.getServiceCharge()));
        // An order with no bill row stays unreconciled.
        assertEquals((byte) 0, orderPayMapper.selectByPrimaryKey(missing.getId()).getIsReconciled());
        assertEquals((byte) 1, settlementLog(day).getIsReconciled());
        String mail = mail("对账单差异");
        // The difference mail names the stray bill and the mismatched refund but not the payment
        // that matched.
        assertTrue(mail.contains(stray.getOrderNumber()) && mail.contains(refund.getRefundNumber())
                && !mail.contains(order.getOrderNumber()), mail);
    }

    @Test
    void commissionsOfTheAgentAndTheSubAgentAreComputedOnThePaymentAndItsRefund() throws Exception {
        AutoOrderRefund refund = payRefundAndStoreTheBill();
        moveToTheDay(refund);
        // Commission is computed on reconciled bills, so checkBill runs before settleCommission.
        billService.checkBill(day);

        billService.settleCommission(day);

        // sub-agent earns 0.60 - 0.50; agent 0.50 - 0.30; ISV 0.30 - 0.20 (0.2% of 99.40) and the agent's 0.30
        AutoOrderBill pay = bill(order(refund).getOrderNumber(), BillOrderTypeEnum.PAY);
        assertEquals("0.30 0.50 0.10 0.10 0.20 0.30 0.10", amounts(pay.getAgentServiceRate(), pay.getSubAgentServiceRate(),
                pay.getSubAgentCommissionEarnings(), pay.getAgentCommissionDivided(), pay.getAgentCommissionEarnings(),
                pay.getIsvCommissionDivided(), pay.getIsvCommissionEarnings()));
        // the refund takes back 29.82 / 99.40 = 0.30 of each
        AutoOrderBill back = bill(refund.getRefundNumber(), BillOrderTypeEnum.REFUND);
        // Each value is the payment's figure times 0.30, for example agent earnings 0.20 × 0.30 =
        // 0.06 and ISV divided 0.30 × 0.30 = 0.09.
        assertEquals("0.03 0.03 0.06 0.09 0.03", amounts(back.getSubAgentCommissionEarnings(), back.getAgentCommissionDivided(),
                back.getAgentCommissionEarnings(), back.getIsvCommissionDivided(), back.getIsvCommissionEarnings()));
        assertEquals((byte) 1, settlementLog(day).getIsCommissionCalculation());
    }

    @Test
    void agentWithoutAFeeLogStopsTheCommissionWithAMail() throws Exception {
        // Built by hand instead of through PayService: an order whose agent has no fee log, with
        // sub-agent id -1. A bill on the day has status 1 and names the order.
        AutoOrderPayWithBLOBs order = new AutoOrderPayWithBLOBs();
        order.setOrderNumber("P" + n);
        order.setAgentId(agent(null));
        order.setSubAgentId(-1L);
        orderPayMapper.insertSelective(order);
        AutoOrderBill bill = new AutoOrderBill();
        bill.setOrderNumber(order.getOrderNumber());
        bill.setType(BillOrderTypeEnum.PAY.name);
        bill.setStatus((byte) 1);
        bill.setBillDate(DateUtils.parseDate(day, "yyyy-MM-dd"));
        orderBillMapper.insertSelective(bill);

        // The run stops with a BaseException whose message names the agent id. The alarm mail must
        // carry that same message.
        BaseException e = assertThrows(BaseException.class, () -> billService.settleCommission(day));

        assertEquals("未找到Id为" + order.getAgentId() + "的代理商所设置的费率", e.getMessage());
        assertTrue(mail("佣金计算失败").contains(e.getMessage()));
    }

    @Test
    void merchantBillFileLandsInS3OrInOssAndItsLinkIsAnswered() throws Exception {
        AutoOrderRefund refund = payRefundAndStoreTheBill();
        moveToTheDay(refund);
        // The bill file's address is the bucket host plus "/any-pay/bill/", then the day, a dash,
        // the merchant's sequence number and ".csv".
        String object = bucketHost + "/any-pay/bill/" + day + "-" + company.getSequenceNum() + ".csv";
        DownloadBillCommand link = new DownloadBillCommand();
        link.setBillDate(day);
        link.setMerchantNo(company.getSequenceNum());
        link.setAppid("bill" + n);

        billService.produce(day);
        String csv = read(object);
        // Order and refund numbers appear in the CSV after a tab, so the check matches a whole
        // field.
        assertTrue(csv.contains("\t" + order(refund).getOrderNumber()) && csv.contains("\t" + refund.getRefundNumber()), csv);
        // The link answered for merchant, day and appid serves exactly the produced file.
        assertEquals(csv, read(payService.downloadBillThird(link).getBillUrl()));
        // the refund back on the day it was made: the bill's day has its payment alone
        orderRefundMapper.updateByPrimaryKeySelective(refund);
        // The refund written back carries its original create time and amount, yet the link still
        // serves the same content, so the answer comes from the stored file and not from rows read
        // again.
        assertEquals(csv, read(payService.downloadBillThird(link).getBillUrl()));

        // Deleting the object means the next produce has to write it again for the read at 718 to
        // succeed.
        HttpURLConnection delete = (HttpURLConnection) new URL(object).openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(204, delete.getResponseCode());
        // AopTestUtils unwraps the Spring proxies, so the fields are set on the beans themselves.
        Object storage = AopTestUtils.getTargetObject(billService);
        Object pay = AopTestUtils.getTargetObject(payService);
        // The current value is kept and restored on both beans in finally, so later tests see the
        // original storage setting.
        Object system = ReflectionTestUtils.getField(storage, "system");
        // Both beans are switched to "Jubeer" together, so the link that payService answers points
        // to the same storage that produce writes to.
        ReflectionTestUtils.setField(storage, "system", "Jubeer");
        ReflectionTestUtils.setField(pay, "system", "Jubeer");
        try {
            billService.produce(day);
            assertEquals(csv, read(object));
            AutoOrderBillFileExample example = new AutoOrderBillFileExample();
            example.createCriteria().andCompanyIdEqualTo(company.getId());
            // The stored file record's URL must end with the same object path. The download link
            // then returns that URL unchanged.
            String url = orderBillFileMapper.selectByExample(example).get(0).getUrl();
            assertTrue(url.endsWith("/any-pay/bill/" + day + "-" + company.getSequenceNum() + ".csv"), url);
            assertEquals(url, payService.downloadBillThird(link).getBillUrl());
        } finally {
            ReflectionTestUtils.setField(storage, "system", system);
            ReflectionTestUtils.setField(pay, "system", system);
        }
    }

    @Test
    void dayWithNoBillIsFetchedAgainUntilTheThresholdThenMailed() throws Exception {
        GetBillCommand command = getBill(day);
        // Starting the count at 2, the expected mail reports attempts 2 and 3, so this single call
        // makes another attempt before mailing.
        command.setCurrentTimes(2);

        billService.getAndStoreBill(command);

        String mail = mail("下载对账单失败");
        assertTrue(mail.contains("第2次：对账单返回信息为NULL") && mail.contains("第3次：对账单返回信息为NULL"), mail);
        AutoSettlementLogExample example = new AutoSettlementLogExample();
        example.createCriteria().andSettlementDateEqualTo(DateUtils.parseDate(day, "yyyy-MM-dd"));
        // A day whose bill never arrives gets no settlement log.
        assertEquals(0, settlementLogMapper.countByExample(example));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the alarm mail about this test's day whose subject holds the words, waited for up to three minutes. */
    private String mail(String words) throws Exception {
        Store store = Session.getInstance(new Properties()).getStore("imap");
        // Connects to the mail host's IMAP port 3143 as the alarm target address.
        store.connect(mailHost, 3143, alarmTarget, "any");
        try {
            for (int i = 0; i < 180; i++) {
                // The folder is opened again in each of the 180 rounds, so mail that arrived since
                // the last search is seen.
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                // Only subjects naming this test's day are searched. The first hit must also hold
                // the words, and its text is returned at once, leaving the store to be closed in
                // finally.
                for (Message message : inbox.search(new SubjectTerm(day))) {
                    assertTrue(message.getSubject().contains(words), message.getSubject());
                    return text(message);
                }
                inbox.close(false);
                Thread.sleep(1000);
            }
        } finally {
            store.close();
        }
        // fail throws, so this return is never reached with a value; it only gives the method its
        // String result.
        return fail("no mail about " + day);
    }

    /**
     * Multipart content is walked recursively and its parts' text concatenated in order. Any other
     * content is turned into text with String.valueOf.
     */
    private static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (!(content instanceof Multipart)) {
            return String.valueOf(content);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((Multipart) content).getCount(); i++) {
            text.append(text(((Multipart) content).getBodyPart(i)));
        }
        return text.toString();
    }
}
