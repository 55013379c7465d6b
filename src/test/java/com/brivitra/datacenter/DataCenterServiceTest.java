/*
 * Checks DataCenterService's order and refund searches, its last-four-digit quick searches, its
 * CSV downloads for each login level and view range, and its time-window validation. Before each
 * test it builds one fixture with new ids and tagged names, all created at the same whole-second
 * `now`: staff, an agent, a sub-agent, three merchants, a store, four orders and three refunds.
 * Each assertion first swaps the thread-local login through login(), then queries the hour around
 * `now`. The result therefore depends only on the login's level, view range and staff id, and on
 * the fixed merchant m1 and store st it carries. Expected lists are order or refund numbers in the
 * order the service returns them.
 */
package com.brivitra.datacenter;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY;
import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_ALL;
import static com.brivitra.magellan.annotation.MageViewRangeEnum.SELF;
import static com.brivitra.magellan.annotation.MageViewRangeEnum.SELF_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.datacenter.dal.condition.OrderPayListByIndexOrderNumberCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListDownloadCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListDownloadCondition;
import com.brivitra.datacenter.dal.condition.RefundListByIndexRefundNumberCondition;
import com.brivitra.datacenter.dal.dto.OrderPayQueryListDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundQueryListDTO;
import com.brivitra.datacenter.dto.OrderPayListDTO;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.security.cache.StaffThreadLocalUtils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Orders of one ISV and agent: m1 (direct, signed by agent staff as, store st, cashiers c1 and c2),
 * m2 (under sub-agent sub, which as signed; m2 signed by sub-agent staff ss) and m3 (direct, signed
 * by another staff member). p1..p4 are their orders, r1, r3, r4 refunds of p1, p3, p4.
 */
class DataCenterServiceTest extends DataCentreRows {

    @Autowired
    private DataCenterService dataCenterService;
    @Autowired
    private AutoStoreMapper storeMapper;

    /**
     * Eight random characters appended to every name and to the order and refund numbers, so rows
     * from earlier runs never match the expected strings.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Whole seconds, so the creation time printed from the stored rows matches the formatted `now`
     * the download tests build.
     */
    private final Date now = DateUtils.truncate(new Date(), Calendar.SECOND);
    /**
     * Reassigned by orders() before every test; m2 and m3 stay local there because only their
     * orders are asserted.
     */
    private long isv, agent, sub, as, ss, m1, st, c1, c2;
    private String p1, p2, p3, p4, r1, r3, r4;

    @BeforeEach
    void orders() {
        isv = newId();
        as = staff("as");
        ss = staff("ss");
        c1 = staff("c1");
        c2 = staff("c2");
        // The agent's creator is a separate "other" staff, not as, and sub is created by as with
        // agent as its parent.
        agent = agent("agent" + tag, (byte) 11, isv, -1L, (byte) 1, staff("other"), now);
        sub = agent("sub" + tag, (byte) 12, isv, agent, (byte) 1, as, now);
        m1 = merchant("m1" + tag, isv, agent, -1L, as, now);
        long m2 = merchant("m2" + tag, isv, agent, sub, ss, now);
        long m3 = merchant("m3" + tag, isv, agent, -1L, staff("other"), now);
        AutoStore store = new AutoStore();
        // The store gets its own company of level 21 and belongs to m1; its generated id becomes
        // st, which every login carries.
        store.setCompanyId(company("st" + tag, (byte) 21));
        store.setMerchantId(m1);
        storeMapper.insertSelective(store);
        st = store.getId();
        // Order n has amount n.00 and index number 000n: p1 is m1's success by c1 in st, p2 m1's
        // failure by c2 in no store, p3 m2's under sub with no staff, p4 m3's with no store or
        // staff.
        AutoOrderPay o1 = order(1, m1, -1L, st, c1, OrderPayStatusEnum.SUCCESS);
        p2 = order(2, m1, -1L, -1L, c2, OrderPayStatusEnum.FAIL).getOrderNumber();
        AutoOrderPay o3 = order(3, m2, sub, -1L, -1L, OrderPayStatusEnum.SUCCESS);
        AutoOrderPay o4 = order(4, m3, -1L, -1L, -1L, OrderPayStatusEnum.SUCCESS);
        p1 = o1.getOrderNumber();
        p3 = o3.getOrderNumber();
        p4 = o4.getOrderNumber();
        // Only the three successful orders get a refund, so neither p2 nor staff c2 has one.
        r1 = refundOf(1, o1);
        r3 = refundOf(3, o3);
        r4 = refundOf(4, o4);
    }

    @Test
    void orderListShowsEachLoginItsOwnOrders() {
        // Offset 1 and limit 2 over the four orders, listed as p4, p3, p2, p1, give p3 and p2,
        // while the total still counts all four.
        OrderPayListCondition page = window(new OrderPayListCondition());
        page.setOffset(1);
        page.setLimit(2);
        login(SystemLevelEnum.ISV, COMPANY_ALL, null);
        OrderPayListDTO isvPage = dataCenterService.searchOrderPayList(page);
        List<OrderPayQueryListDTO> rows = isvPage.getList();
        assertEquals(4, isvPage.getTotal());
        assertEquals(Arrays.asList(p3, p2), numbers(rows, OrderPayQueryListDTO::getOrderNumber));
        // p3 has staff -1, so its staff name is null, while the agent, sub-agent and merchant
        // names are filled in.
        assertEquals(Arrays.asList("agent" + tag, "sub" + tag, "m2" + tag, null),
                Arrays.asList(rows.get(0).getAgentName(), rows.get(0).getSubAgentName(), rows.get(0).getMerchantName(), rows.get(0).getStaffName()));

        assertPays(SystemLevelEnum.AGENT, COMPANY_ALL, null, p4, p3, p2, p1);
        // For as, an agent SELF_ALL covers m1, which as signed, and m2 under sub, which as signed,
        // but not m3.
        assertPays(SystemLevelEnum.AGENT, SELF_ALL, as, p3, p2, p1);
        // A sub-agent SELF goes by the merchant's signer: ss signed m2, while as, though it signed
        // sub itself, gets nothing.
        assertPays(SystemLevelEnum.SUB_AGENT, SELF, ss, p3);
        assertPays(SystemLevelEnum.SUB_AGENT, SELF, as);
        // COMPANY for a sub-agent uses the login's sub-agent id, sub.
        assertPays(SystemLevelEnum.SUB_AGENT, COMPANY, null, p3);
        // Merchant and store logins are scoped by the m1 and st that login() sets; the merchant's
        // COMPANY_ALL includes the failed p2.
        assertPays(SystemLevelEnum.MERCHANT, COMPANY_ALL, null, p2, p1);
        assertPays(SystemLevelEnum.STORE, COMPANY, null, p1);
        // A store SELF login for c2 returns p2, which lies in no store, so the staff id selects
        // here rather than st.
        assertPays(SystemLevelEnum.STORE, SELF, c2, p2);
        // A merchant SELF_ALL row carries cashier, store and amount but no merchant name.
        OrderPayQueryListDTO own = assertPays(SystemLevelEnum.MERCHANT, SELF_ALL, c1, p1).get(0);
        assertEquals(Arrays.asList("c1" + tag, "st" + tag, new BigDecimal("1.00"), null),
                Arrays.asList(own.getStaffName(), own.getStoreName(), own.getAmount(), own.getMerchantName()));
    }

    @Test
    void refundListShowsEachLoginItsOwnRefunds() {
        assertRefunds(SystemLevelEnum.ISV, COMPANY_ALL, null, r4, r3, r1);
        // An agent with COMPANY_ALL sees all three refunds, as the ISV does.
        assertRefunds(SystemLevelEnum.AGENT, COMPANY_ALL, null, r4, r3, r1);
        assertRefunds(SystemLevelEnum.AGENT, SELF_ALL, as, r3, r1);
        assertRefunds(SystemLevelEnum.SUB_AGENT, SELF, ss, r3);
        assertRefunds(SystemLevelEnum.SUB_AGENT, SELF, as);
        assertRefunds(SystemLevelEnum.MERCHANT, COMPANY_ALL, null, r1);
        // The refund row is joined to its order: p1 and its 1.00 amount next to the 0.50 refund,
        // with c1 and st copied from the order.
        OrderRefundQueryListDTO own = assertRefunds(SystemLevelEnum.MERCHANT, SELF_ALL, c1, r1).get(0);
        assertEquals(Arrays.asList(p1, new BigDecimal("1.00"), new BigDecimal("0.50"), "c1" + tag, "st" + tag),
                Arrays.asList(own.getOrderNumber(), own.getOrderAmount(), own.getAmount(), own.getStaffName(), own.getStoreName()));
        // c2's only order failed and has no refund, so nothing is listed.
        assertRefunds(SystemLevelEnum.MERCHANT, SELF_ALL, c2);
    }

    @Test
    void quickSearchFindsTheLastFourDigitsInScope() {
        // Index numbers carry no tag and repeat across runs; only the login's scope, the fresh m1,
        // confines the search to this fixture.
        login(SystemLevelEnum.MERCHANT, COMPANY_ALL, null);
        OrderPayListByIndexOrderNumberCondition pay = new OrderPayListByIndexOrderNumberCondition();
        pay.setIndexOrderNumber("0002");
        PageResponse<OrderPayQueryListDTO> pays = dataCenterService.searchOrderPayListByIndexOrderNumber(pay);
        // "0002" finds the failed p2 too, with its cashier's name.
        assertEquals(1, pays.getTotal());
        assertEquals(Arrays.asList(p2, "c2" + tag), Arrays.asList(pays.getItems().get(0).getOrderNumber(), pays.getItems().get(0).getStaffName()));
        RefundListByIndexRefundNumberCondition refund = new RefundListByIndexRefundNumberCondition();
        refund.setIndexRefundNumber("0001");
        assertEquals(r1, dataCenterService.searchOrderRefundListByIndexRefundNumber(refund).getItems().get(0).getRefundNumber());

        login(SystemLevelEnum.MERCHANT, SELF_ALL, c1);
        // Under c1's SELF_ALL, p2 belongs to c2 and drops out, while c1's refund r1 is still
        // found; c2 then finds no refund.
        assertEquals(0, dataCenterService.searchOrderPayListByIndexOrderNumber(pay).getTotal());
        assertEquals(1, dataCenterService.searchOrderRefundListByIndexRefundNumber(refund).getTotal());
        login(SystemLevelEnum.MERCHANT, SELF_ALL, c2);
        assertEquals(0, dataCenterService.searchOrderRefundListByIndexRefundNumber(refund).getItems().size());
    }

    @Test
    void orderDownloadWritesTheColumnsOfEachLevel() {
        // Rows print the creation time with one space on each side.
        String time = new SimpleDateFormat(" yyyy.MM.dd HH:mm:ss ").format(now);
        // Columns common to every level; level-specific columns and the time follow them.
        String head = "订单号,订单状态,退款状态,订单金额,支付方式,支付终端,支付模式,";
        MockHttpServletResponse response = payDownload(SystemLevelEnum.MERCHANT, SELF_ALL, c1);
        assertEquals("attachment; filename=\"%E8%AE%A2%E5%8D%95%E6%B5%81%E6%B0%B4.csv\"", response.getHeader("Content-disposition"));
        // order() stores refund status 0, and p1 prints as not refunded although r1 exists;
        // numbers and amounts are padded with tabs.
        assertEquals(Arrays.asList(head + "收银员,所属门店,创建时间",
                "\t" + p1 + "\t,支付成功,未退款,\t1.00\t,微信,PC收银台,B扫C,c1" + tag + ",st" + tag + "," + time), lines(response));
        List<String> isvRows = lines(payDownload(SystemLevelEnum.ISV, COMPANY_ALL, null));
        assertEquals(head + "所属运营商,所属渠道商,商户名称,创建时间", isvRows.get(0));
        // The ISV file is a header plus four rows in list order, so index 2 is p3 with agent,
        // sub-agent and merchant names.
        assertEquals("\t" + p3 + "\t,支付成功,未退款,\t3.00\t,微信,PC收银台,B扫C,agent" + tag + ",sub" + tag + ",m2" + tag + "," + time, isvRows.get(2));
        assertEquals(5, isvRows.size());
        // A header plus p3, p2 and p1 for as.
        assertEquals(4, lines(payDownload(SystemLevelEnum.AGENT, SELF_ALL, as)).size());
        assertEquals(Arrays.asList(head + "商户名称,创建时间", "\t" + p3 + "\t,支付成功,未退款,\t3.00\t,微信,PC收银台,B扫C,m2" + tag + "," + time),
                lines(payDownload(SystemLevelEnum.SUB_AGENT, SELF, ss)));
        // The store level adds only the cashier column; c2's p2 prints as a failed payment.
        assertEquals(Arrays.asList(head + "收银员,创建时间", "\t" + p2 + "\t,支付失败,未退款,\t2.00\t,微信,PC收银台,B扫C,c2" + tag + "," + time),
                lines(payDownload(SystemLevelEnum.STORE, SELF, c2)));
    }

    @Test
    void refundDownloadWritesTheColumnsOfEachLevel() {
        String time = new SimpleDateFormat(" yyyy.MM.dd HH:mm:ss ").format(now);
        String head = "退款单号,原订单号,退款单状态,退款金额,原订单金额,退款方式,退款终端,";
        List<String> agentRows = lines(refundDownload(SystemLevelEnum.AGENT, COMPANY_ALL, null));
        assertEquals(head + "所属渠道商,商户名称,创建时间", agentRows.get(0));
        // Header, then r4, r3, r1: index 2 is r3 with sub and m2, and the agent file has no
        // operator column.
        assertEquals("\t" + r3 + "\t,\t" + p3 + "\t,退款成功,\t0.50\t,\t3.00\t,微信,PC收银台,sub" + tag + ",m2" + tag + "," + time, agentRows.get(2));
        assertEquals(4, agentRows.size());
        assertEquals(3, lines(refundDownload(SystemLevelEnum.AGENT, SELF_ALL, as)).size());
        assertEquals(4, lines(refundDownload(SystemLevelEnum.ISV, COMPANY_ALL, null)).size());
        assertEquals(Arrays.asList(head + "操作人,所属门店,创建时间",
                "\t" + r1 + "\t,\t" + p1 + "\t,退款成功,\t0.50\t,\t1.00\t,微信,PC收银台,c1" + tag + ",st" + tag + "," + time),
                lines(refundDownload(SystemLevelEnum.MERCHANT, SELF_ALL, c1)));
        // c2 has no refunds, so the file holds only the header.
        assertEquals(Arrays.asList(head + "操作人,创建时间"), lines(refundDownload(SystemLevelEnum.STORE, SELF, c2)));
    }

    @Test
    void aBadTimeWindowIsRejectedBeforeAnyQuery() {
        // Each step alters only what the next check needs, so the null, order, three-month and
        // one-year messages come in turn.
        login(SystemLevelEnum.MERCHANT, COMPANY_ALL, null);
        OrderPayListCondition condition = window(new OrderPayListCondition());
        condition.setStartTime(null);
        assertEquals("查询时间不能为空", assertThrows(BaseException.class, () -> dataCenterService.searchOrderPayList(condition)).getMessage());
        condition.setStartTime(DateUtils.addMinutes(condition.getEndTime(), 1));
        assertEquals("起始时间不能大于结束时间", assertThrows(BaseException.class, () -> dataCenterService.searchOrderPayList(condition)).getMessage());
        // Four months before the end breaks the three-month limit while start still precedes end.
        condition.setStartTime(DateUtils.addMonths(condition.getEndTime(), -4));
        assertEquals("查询时间差不能大于三个月", assertThrows(BaseException.class, () -> dataCenterService.searchOrderPayList(condition)).getMessage());
        // A one-day span ending a year back, refused only because it lies more than a year before
        // now.
        condition.setEndTime(DateUtils.addYears(now, -1));
        condition.setStartTime(DateUtils.addDays(condition.getEndTime(), -1));
        assertEquals("查询时间不能超过当前时间一年", assertThrows(BaseException.class, () -> dataCenterService.searchOrderPayList(condition)).getMessage());

        // A refund download with no start time must throw before anything is written, leaving the
        // body empty.
        OrderRefundListDownloadCondition refund = new OrderRefundListDownloadCondition();
        refund.setEndTime(now);
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertThrows(BaseException.class, () -> dataCenterService.orderRefundDownload(refund, response));
        assertEquals(0, response.getContentAsByteArray().length);
    }

    /**
     * Logs in, lists the orders of the hour around now and compares their numbers in order,
     * labelling a failure with level and range; the rows come back for field checks.
     */
    private List<OrderPayQueryListDTO> assertPays(SystemLevelEnum level, MageViewRangeEnum range, Long staff, String... expected) {
        login(level, range, staff);
        List<OrderPayQueryListDTO> rows = dataCenterService.searchOrderPayList(window(new OrderPayListCondition())).getList();
        assertEquals(Arrays.asList(expected), numbers(rows, OrderPayQueryListDTO::getOrderNumber), level + " " + range);
        return rows;
    }

    private List<OrderRefundQueryListDTO> assertRefunds(SystemLevelEnum level, MageViewRangeEnum range, Long staff, String... expected) {
        login(level, range, staff);
        List<OrderRefundQueryListDTO> rows = dataCenterService.searchOrderRefundList(window(new OrderRefundListCondition())).getList();
        assertEquals(Arrays.asList(expected), numbers(rows, OrderRefundQueryListDTO::getRefundNumber), level + " " + range);
        return rows;
    }

    /**
     * Logs in and writes the order CSV for the hour around now into a fresh mock response.
     */
    private MockHttpServletResponse payDownload(SystemLevelEnum level, MageViewRangeEnum range, Long staff) {
        login(level, range, staff);
        MockHttpServletResponse response = new MockHttpServletResponse();
        dataCenterService.orderPayDownload(window(new OrderPayListDownloadCondition()), response);
        return response;
    }

    private MockHttpServletResponse refundDownload(SystemLevelEnum level, MageViewRangeEnum range, Long staff) {
        login(level, range, staff);
        MockHttpServletResponse response = new MockHttpServletResponse();
        dataCenterService.orderRefundDownload(window(new OrderRefundListDownloadCondition()), response);
        return response;
    }

    /**
     * Decodes the CSV as GBK and splits on carriage returns; split drops trailing empty strings,
     * so a body ending in "\r" yields just its lines, one for a header-only file.
     */
    private static List<String> lines(MockHttpServletResponse response) {
        return Arrays.asList(new String(response.getContentAsByteArray(), Charset.forName("GBK")).split("\r"));
    }

    /**
     * Maps each row to its number, keeping the service's order.
     */
    private static <T> List<String> numbers(List<T> rows, Function<T, String> number) {
        return rows.stream().map(number).collect(Collectors.toList());
    }

    /** The hour either side of the orders. */
    private <C> C window(C condition) {
        // BeanWrapperImpl sets the properties by name, so any condition class with startTime and
        // endTime works without a shared type.
        BeanWrapperImpl bean = new BeanWrapperImpl(condition);
        bean.setPropertyValue("startTime", DateUtils.addHours(now, -1));
        bean.setPropertyValue("endTime", DateUtils.addHours(now, 1));
        return condition;
    }

    /** The login as DataCentreRows makes it, carrying the merchant m1 and store st of a merchant-side login. */
    private void login(SystemLevelEnum level, MageViewRangeEnum range, Long staffId) {
        // Every login, whatever its level, carries this fixture's isv, agent and sub ids; merchant
        // m1 and store st are then set on the thread-local DTO.
        login(level.value, isv, agent, sub, staffId, range);
        StaffThreadLocalUtils.getLoginStaffDTO().setMerchantId(m1);
        StaffThreadLocalUtils.getLoginStaffDTO().setStoreId(st);
    }

    /**
     * Inserts a staff with a tagged name and returns the id the insert sets on the model.
     */
    private long staff(String name) {
        AutoStaff staff = new AutoStaff();
        staff.setName(name + tag);
        staffMapper.insertSelective(staff);
        return staff.getId();
    }

    /**
     * n drives the number suffix, the four-character index 000n and the amount n.00; pay entry,
     * terminal, type and refund status are the same on every order, so all download rows share
     * those columns.
     */
    private AutoOrderPay order(int n, long merchant, Long subAgent, Long store, Long staff, OrderPayStatusEnum status) {
        AutoOrderPayWithBLOBs order = new AutoOrderPayWithBLOBs();
        order.setIsvId(isv);
        order.setAgentId(agent);
        order.setSubAgentId(subAgent);
        order.setMerchantId(merchant);
        order.setStoreId(store);
        order.setStaffId(staff);
        order.setOrderNumber("P" + tag + "000" + n);
        order.setIndexOrderNumber("000" + n);
        order.setAmount(new BigDecimal(n + ".00"));
        order.setPayEntry((byte) 0);
        order.setPayTerminal((byte) 1);
        order.setPayType((byte) 1);
        order.setPayStatus(status.value);
        order.setRefundStatus((byte) 0);
        order.setCreateTime(now);
        payMapper.insertSelective(order);
        return order;
    }

    /**
     * Copies the order's sub-agent, merchant, store and staff, so each refund falls in exactly its
     * order's scopes; every refund is 0.50 with status 1.
     */
    private String refundOf(int n, AutoOrderPay order) {
        AutoOrderRefund refund = new AutoOrderRefund();
        refund.setOrderId(order.getId());
        refund.setIsvId(isv);
        refund.setAgentId(agent);
        refund.setSubAgentId(order.getSubAgentId());
        refund.setMerchantId(order.getMerchantId());
        refund.setStoreId(order.getStoreId());
        refund.setStaffId(order.getStaffId());
        refund.setRefundNumber("R" + tag + "000" + n);
        refund.setIndexRefundNumber("000" + n);
        refund.setAmount(new BigDecimal("0.50"));
        refund.setStatus((byte) 1);
        refund.setRefundTerminal((byte) 1);
        refund.setCreateTime(now);
        refundMapper.insertSelective(refund);
        return refund.getRefundNumber();
    }
}
