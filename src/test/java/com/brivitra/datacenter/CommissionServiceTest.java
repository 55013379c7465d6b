/*
 * Drives CommissionService against rows that DataCentreRows inserts, checking the agent and
 * merchant commission statements, their paged lists, their CSV downloads, the bill date and the
 * time-range checks. Each test builds its own agent, sub-agents or merchants under fresh random
 * ids. It then writes pay and refund orders with matching settled bills dated at(0, 0), logs in
 * through the inherited login, and queries a range on that day. Totals are compared as "key=sum"
 * strings grouped by the orders' pay entry, and list rows as joined fields, so every expected
 * string encodes the arithmetic of the bills written above it.
 */
package com.brivitra.datacenter;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY;
import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_SUB;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.datacenter.command.DownloadCommand;
import com.brivitra.datacenter.command.MerchantCommissionCommand;
import com.brivitra.datacenter.dal.condition.AgentCommissionListCondition;
import com.brivitra.datacenter.dal.condition.BaseAgentCommissionCondition;
import com.brivitra.datacenter.dto.AgentCommissionDTO;
import com.brivitra.datacenter.dto.CommissionGroupDTO;
import com.brivitra.datacenter.dto.MerchantCommissionDTO;
import com.brivitra.datacenter.exception.TimeException;
import com.brivitra.pay.dao.AutoSettlementLogMapper;
import com.brivitra.pay.dao.model.AutoSettlementLog;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

class CommissionServiceTest extends DataCentreRows {

    /**
     * System levels handed to agent() and login(); being below 20, both logins get the BCRM
     * platform and terminal in DataCentreRows.
     */
    private static final byte AGENT = 11, SUB_AGENT = 12;
    /**
     * Bill type texts for pay and refund bills; the statements take refund bills off the pay
     * bills.
     */
    private static final String PAY = "支付", REFUND = "退款";

    @Autowired
    private CommissionService commissionService;
    /**
     * Used only to insert the settlement log that getBillDate is expected to answer with.
     */
    @Autowired
    private AutoSettlementLogMapper settlementLogMapper;

    /**
     * Flattens grouped totals into space-joined "key=sum" pairs, keeping each sum's own scale,
     * e.g. groups 0 and 1 with 100.00 and 50.00 give "0=100.00 1=50.00".
     */
    private static String sums(List<CommissionGroupDTO> rows) {
        return rows.stream().map(r -> r.getKey() + "=" + r.getSum()).collect(Collectors.joining(" "));
    }

    /** The CSV body (GBK) and its file name as the Content-disposition header gives it. */
    private static String csv(MockHttpServletResponse response, String title) throws Exception {
        // The download must name the file by the UTF-8 URL-encoded title with ".csv" after the
        // closing quote; a wrong title fails here before the body is read.
        assertEquals("attachment; filename=\"" + URLEncoder.encode(title, "UTF-8") + "\".csv", response.getHeader("Content-disposition"));
        // The body is decoded as GBK, so the expected Chinese text matches only if the service
        // writes in that charset.
        return new String(response.getContentAsByteArray(), Charset.forName("GBK"));
    }

    /**
     * Sets both ends of the window and returns the same object with its own type, so it serves the
     * base condition and the paged list condition alike.
     */
    private static <T extends BaseAgentCommissionCondition> T range(T condition, Date start, Date end) {
        condition.setStartTime(start);
        condition.setEndTime(end);
        return condition;
    }

    /**
     * sub1 has a 100.00 pay on entry 0 (bill status 1), partly refunded by 30.00, and a 50.00 pay
     * on entry 1 (bill status 2); sub2 has only a 20.00 pay whose bill has status 0, and the
     * expected figures leave that bill out entirely.
     */
    @Test
    void agentCommissionOfTheSubAgentsItsListAndDownload() throws Exception {
        long isv = newId();
        long agent = agent(unique("agent"), AGENT, isv, -1, (byte) 1, null, at(-9, 0));
        String name1 = unique("sub1-"), name2 = unique("sub2-");
        long sub1 = agent(name1, SUB_AGENT, isv, agent, (byte) 1, null, at(-5, 0));
        long sub2 = agent(name2, SUB_AGENT, isv, agent, (byte) 1, null, at(-5, 0));
        var paid = pay(isv, agent, sub1, 1, 0, 1, "100.00", at(0, 9));
        bill(paid.getOrderNumber(), PAY, 1, "100.00", "agent", "0.30", "0.10");
        bill(pay(isv, agent, sub1, 1, 1, 1, "50.00", at(0, 9)).getOrderNumber(), PAY, 2, "50.00", "agent", "0.15", "0.05");
        bill(pay(isv, agent, sub2, 1, 0, 1, "20.00", at(0, 9)).getOrderNumber(), PAY, 0, "20.00", "agent", "0.06", "0.02");
        // The refund bill is keyed by the refund number and carries the agent's 0.09 earnings and
        // 0.03 divided, which come off entry 0.
        bill(refund(paid, "30.00", at(0, 10)).getRefundNumber(), REFUND, 1, "30.00", "agent", "0.09", "0.03");
        login(AGENT, isv, agent, null, 7L, COMPANY_SUB);

        // Start and end are both at(0, 0), yet the bills dated at(0, 0) are found.
        AgentCommissionDTO total = commissionService.agentCommission(range(new BaseAgentCommissionCondition(), at(0, 0), at(0, 0)));
        assertEquals("0=100.00 1=50.00", sums(total.getRealReceivedAmountGroup()));
        assertEquals("0=30.00 1=0.00", sums(total.getRealRefundAmountGroup()));
        // Entry 0 earnings are 0.30 - 0.09 = 0.21 and entry 1 gets 0.15; divided below works the
        // same way: 0.10 - 0.03 = 0.07 and 0.05.
        assertEquals("0=0.2100 1=0.1500", sums(total.getCommissionEarningsGroup()));
        assertEquals("0=0.0700 1=0.0500", sums(total.getCommissionDividedGroup()));

        AgentCommissionListCondition page = range(new AgentCommissionListCondition(), at(0, 0), at(0, 0));
        page.setOffset(0);
        page.setLimit(10);
        var list = commissionService.agentCommissionList(page);
        // Both sub-agents are listed although sub2 contributes nothing.
        assertEquals(2, list.getTotal());
        // sub1: 2 pays of 150.00 in all, 1 refund of 30.00, earnings 0.30 + 0.15 - 0.09 = 0.3600,
        // divided 0.10 + 0.05 - 0.03 = 0.1200; sub2 is all zeros and comes first.
        assertEquals(name2 + " 0 0.00 0 0.00 0.00 0.00|" + name1 + " 2 150.00 1 30.00 0.3600 0.1200", list.getList().stream()
                .map(r -> String.join(" ", r.getSubAgentName(), "" + r.getReceivedTotal(), "" + r.getRealReceivedAmount(), "" + r.getRefundTotal(),
                        "" + r.getRealRefundAmount(), "" + r.getCommissionEarnings(), "" + r.getCommissionDivided()))
                .collect(Collectors.joining("|")));

        MockHttpServletResponse response = new MockHttpServletResponse();
        commissionService.agentCommissionDownload(range(new AgentCommissionListCondition(), at(0, 0), at(0, 0)), response);
        // The CSV nets figures: sub1's count is 2 - 1 = 1 and income 150.00 - 30.00 = 120.00;
        // numbers are padded with tabs and each line, title included, ends with a bare carriage
        // return.
        assertEquals("佣金数据-渠道商 (2024.03.15)\r渠道商名称,交易笔数,收入金额（元）,佣金收入（元）,佣金分成（元）,状态\r"
                + name2 + ",\t0\t,\t0.00\t,\t0.00\t,\t0.00\t,正常\r" + name1 + ",\t1\t,\t120.00\t,\t0.3600\t,\t0.1200\t,正常\r",
                csv(response, "佣金数据-渠道商 (2024.03.15)"));
    }

    /**
     * merchant1 and merchant2 have sub-agent -1 while a third merchant sits under sub-agent 99;
     * its 60.00 pay and 0.12 earnings appear nowhere below, and merchant2 enters only through a
     * 5.00 refund on entry 2.
     */
    @Test
    void merchantCommissionOfTheAgentsOwnMerchantsItsListDownloadAndBillDate() throws Exception {
        long isv = newId(), agent = newId();
        String name1 = unique("m1-"), name2 = unique("m2-");
        long merchant1 = merchant(name1, isv, agent, -1, null, at(-9, 0));
        long merchant2 = merchant(name2, isv, agent, -1, null, at(-9, 0));
        long throughSubAgent = merchant(unique("m3-"), isv, agent, 99, null, at(-9, 0));
        var paid = pay(isv, agent, -1, merchant1, 0, 1, "100.00", at(0, 9));
        bill(paid.getOrderNumber(), PAY, 1, "100.00", "agent", "0.20", null);
        bill(pay(isv, agent, -1, merchant1, 1, 1, "40.00", at(0, 9)).getOrderNumber(), PAY, 2, "40.00", "agent", "0.08", null);
        bill(pay(isv, agent, 99, throughSubAgent, 0, 1, "60.00", at(0, 9)).getOrderNumber(), PAY, 1, "60.00", "agent", "0.12", null);
        bill(refund(paid, "10.00", at(0, 10)).getRefundNumber(), REFUND, 1, "10.00", "agent", "0.02", null);
        // merchant 2 only refunds, by card, an order billed before the range
        bill(refund(pay(isv, agent, -1, merchant2, 2, 1, "5.00", at(-3, 9)), "5.00", at(0, 10)).getRefundNumber(), REFUND, 1, "5.00", "agent", "0.01", null);
        login(AGENT, isv, agent, null, 7L, COMPANY);

        MerchantCommissionCommand command = new MerchantCommissionCommand();
        command.setStartTime(at(0, 0));
        command.setEndTime(at(0, 0));
        MerchantCommissionDTO total = commissionService.getSettleTotal(command);
        assertEquals("0=100.00 1=40.00", sums(total.getRealReceivedAmountGroup()));
        // Entry 2 shows up only among refunds; its earnings are the refund's 0.01 taken off
        // nothing, giving -0.0100, while entry 0 is 0.20 - 0.02 = 0.18.
        assertEquals("0=10.00 1=0.00 2=5.00", sums(total.getRealRefundAmountGroup()));
        assertEquals("0=0.1800 1=0.0800 2=-0.0100", sums(total.getCommissionEarningsGroup()));

        command.setOffset(0);
        command.setLimit(10);
        var list = commissionService.getMerchantCommissionList(command);
        assertEquals(2, list.getTotal());
        // merchant1: 2 pays of 140.00, 1 refund of 10.00, 0.20 + 0.08 - 0.02 = 0.2600; merchant2
        // has no pays, so its received amount prints as 0, and its account equals its name because
        // merchant() gives its admin that username.
        assertEquals(name2 + " " + name2 + " 0 0 1 5.00 -0.0100|" + name1 + " " + name1 + " 2 140.00 1 10.00 0.2600", list.getList().stream()
                .map(r -> String.join(" ", r.getMerchantName(), r.getMerchantAccount(), "" + r.getReceivedTotal(), "" + r.getRealReceivedAmount(),
                        "" + r.getRefundTotal(), "" + r.getRealRefundAmount(), "" + r.getCommissionEarnings()))
                .collect(Collectors.joining("|")));

        DownloadCommand download = new DownloadCommand();
        download.setStartTime(at(0, 0));
        download.setEndTime(at(0, 0));
        MockHttpServletResponse response = new MockHttpServletResponse();
        commissionService.download(download, response);
        // The download nets count and amount: merchant2 gives -1 and -5.00, merchant1 gives 2 - 1
        // = 1 and 140.00 - 10.00 = 130.00; this table has no tab padding, and its file name uses a
        // shorter title than its first line.
        assertEquals("佣金数据-自营商户(2024.3.15)\r商户名称,商户帐号,交易笔数,收入金额(元),佣金收入（元）,状态\r"
                + name2 + "," + name2 + ",-1,-5.00,-0.0100,正常\r" + name1 + "," + name1 + ",1,130.00,0.2600,正常\r", csv(response, "佣金数据(2024.3.15)"));

        // A settlement log for today flagged 1 for commission calculation; getBillDate must then
        // answer today as yyyy-MM-dd.
        AutoSettlementLog settled = new AutoSettlementLog();
        settled.setSettlementDate(new Date());
        settled.setIsCommissionCalculation((byte) 1);
        settlementLogMapper.insertSelective(settled);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), commissionService.getBillDate());
    }

    @Test
    void commissionRangesOverTheLimitBackwardsOrMissingAreRejected() {
        login(SUB_AGENT, newId(), newId(), newId(), 7L, COMPANY);
        // A span from at(0, 0) to one hour past day 30 is refused with the 31-day message, while
        // the next call's span of exactly 30 days goes through.
        assertEquals("时间不允许超过31天", assertThrows(TimeException.class, () ->
                commissionService.agentCommission(range(new BaseAgentCommissionCondition(), at(0, 0), at(30, 1)))).getMessage());
        // a sub-agent login reaches the agent statements with no agent id: they find nothing
        assertEquals("0=0.00 1=0.00", sums(commissionService.agentCommission(
                range(new BaseAgentCommissionCondition(), at(0, 0), at(30, 0))).getRealReceivedAmountGroup()));

        MerchantCommissionCommand backwards = new MerchantCommissionCommand();
        backwards.setStartTime(at(1, 0));
        backwards.setEndTime(at(0, 0));
        // A start one day after the end is refused by getSettleTotal.
        assertEquals("起始时间不能大于结束时间", assertThrows(TimeException.class, () -> commissionService.getSettleTotal(backwards)).getMessage());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // With neither time set the download fails the empty check, and the response body stays
        // empty, so nothing is written before validation.
        assertEquals("查询时间不能为空", assertThrows(TimeException.class, () -> commissionService.download(new DownloadCommand(), response)).getMessage());
        assertEquals(0, response.getContentAsByteArray().length);
    }
}
