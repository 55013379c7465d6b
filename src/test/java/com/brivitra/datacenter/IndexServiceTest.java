/*
 * Checks the home-page statistics of IndexService against rows built by the DataCentreRows
 * helpers. pay, refund, merchant and agent write the fixture rows, login sets who is asking and
 * with what view range, and at(days, hour) places each row relative to one fixed day. Each test
 * logs in before calling the service, because what the totals and groups count depends on that
 * login. Group results are flattened by sumsAndCounts and numbers into one string, so a whole
 * bucket list is compared in a single assertion.
 */
package com.brivitra.datacenter;

import static com.brivitra.magellan.annotation.MageViewRangeEnum.COMPANY_ALL;
import static com.brivitra.magellan.annotation.MageViewRangeEnum.SELF_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.datacenter.dal.condition.AgentGroupCondition;
import com.brivitra.datacenter.dal.condition.AgentTotalCondition;
import com.brivitra.datacenter.dal.condition.MerchantGroupCondition;
import com.brivitra.datacenter.dal.condition.SubAgentGroupCondition;
import com.brivitra.datacenter.dal.condition.SubAgentTotalCondition;
import com.brivitra.datacenter.dal.condition.TimeBaseCondition;
import com.brivitra.datacenter.dal.condition.TransactionGroupCondition;
import com.brivitra.datacenter.dal.condition.TransactionTotalCondition;
import com.brivitra.datacenter.dal.dto.GroupNumberDTO;
import com.brivitra.datacenter.dto.TodayTransactionGroupDTO;
import com.brivitra.datacenter.dto.TodayTransactionTotalDTO;
import com.brivitra.datacenter.exception.TimeDifferenceException;
import com.brivitra.datacenter.exception.TypeErrorException;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class IndexServiceTest extends DataCentreRows {

    /**
     * Passed to login() and agent() as the role of the caller or of the agent being created.
     */
    private static final byte ISV = 10, AGENT = 11, SUB_AGENT = 12;

    @Autowired
    private IndexService indexService;

    /**
     * Builds a group query for the given type with its date at noon of the day at(0, …). With a
     * null startTime, type 2 still yields seven daily buckets.
     */
    private static TransactionGroupCondition group(int type, Date startTime) {
        TransactionGroupCondition condition = new TransactionGroupCondition();
        condition.setType((byte) type);
        condition.setDate(at(0, 12));
        condition.setStartTime(startTime);
        return condition;
    }

    private static String sumsAndCounts(List<TodayTransactionGroupDTO> rows) {
        // Empty buckets print as 0/0, while filled ones keep the amount's scale, as in 9=10.00/1
        // 10=0/0.
        return rows.stream().map(r -> r.getKey() + "=" + r.getSum() + "/" + r.getCount()).collect(Collectors.joining(" "));
    }

    private static String numbers(List<GroupNumberDTO> rows) {
        return rows.stream().map(r -> r.getKey() + "=" + r.getNumber()).collect(Collectors.joining(" "));
    }

    @Test
    void transactionStatisticsOfTheDayAndTheWeek() {
        // Of these five payments, only the 10.00 and the 5.50 fall in the day up to noon. The 2.00
        // is after the 12:00 date and the 3.00 is two days back. The 7.00 differs only by its
        // sixth argument and shows up in no total or bucket.
        long isv = newId();
        var paid = pay(isv, 1, -1, 1, 0, 1, "10.00", at(0, 9));
        pay(isv, 1, -1, 1, 1, 1, "5.50", at(0, 11));
        pay(isv, 1, -1, 1, 0, 2, "7.00", at(0, 10));
        pay(isv, 1, -1, 1, 0, 1, "2.00", at(0, 13));
        pay(isv, 1, -1, 1, 0, 1, "3.00", at(-2, 8));
        refund(paid, "4.00", at(0, 11));
        login(ISV, isv, null, null, 5L, COMPANY_ALL);

        TransactionTotalCondition total = new TransactionTotalCondition();
        total.setDate(at(0, 12));
        TodayTransactionTotalDTO today = indexService.todayTotal(total);
        // Refunding 4.00 of the 10.00 payment gives 4.00 over 1 refund, and the pay total does not
        // go down.
        assertEquals("15.50 2 4.00 1", today.getTotalPayAmount() + " " + today.getTotalPayCount() + " "
                + today.getTotalRefundAmount() + " " + today.getTotalRefundCount());

        List<TodayTransactionGroupDTO> hours = indexService.orderPayGroup(group(1, null));
        // Type 1 yields one bucket per hour, keyed 0 to 23, so subList(9, 12) holds hours 9, 10
        // and 11.
        assertEquals(24, hours.size());
        assertEquals("9=10.00/1 10=0/0 11=5.50/1", sumsAndCounts(hours.subList(9, 12)));
        // Type 10 groups by the fifth pay argument: 0 for the 10.00 payment and 1 for the 5.50
        // one.
        assertEquals("0=10.00/1 1=5.50/1", sumsAndCounts(indexService.orderPayGroup(group(10, null))));
        // Type 1 on refunds puts the 4.00 refund in its 11 o'clock bucket.
        assertEquals("11=4.00/1", sumsAndCounts(indexService.orderRefundGroup(group(1, null)).subList(11, 12)));
        // Type 2 gives seven days, newest first: 15.50/2 today, 3.00/1 two days back, and 0/0 on
        // every other day.
        assertEquals("03-15=15.50/2 03-14=0/0 03-13=3.00/1 03-12=0/0 03-11=0/0 03-10=0/0 03-09=0/0",
                sumsAndCounts(indexService.orderPayGroup(group(2, null))));
    }

    @Test
    void agentStaffSeesTheOrdersOfTheMerchantsTheySigned() {
        // Three merchants under one agent: one signed by staff, one under a sub-agent created with
        // staff, and one signed by some other id.
        long isv = newId(), agent = newId(), staff = newId();
        long subAgent = agent("sub", SUB_AGENT, isv, agent, (byte) 1, staff, at(-1, 0));
        pay(isv, agent, -1, merchant(unique("own"), isv, agent, -1, staff, at(-1, 0)), 0, 1, "1.00", at(0, 9));
        pay(isv, agent, subAgent, merchant(unique("sub"), isv, agent, subAgent, null, at(-1, 0)), 0, 1, "2.00", at(0, 9));
        pay(isv, agent, -1, merchant(unique("other"), isv, agent, -1, newId(), at(-1, 0)), 0, 1, "4.00", at(0, 9));
        // With SELF_ALL the staff sees the first two merchants' payments, 1.00 + 2.00 = 3.00 over
        // 2, but not the 4.00.
        login(AGENT, isv, agent, null, staff, SELF_ALL);
        TransactionTotalCondition total = new TransactionTotalCondition();
        total.setDate(at(0, 12));
        assertEquals("3.00", indexService.todayTotal(total).getTotalPayAmount().toString());
        assertEquals("03-15=3.00/2", sumsAndCounts(indexService.orderPayGroup(group(2, null)).subList(0, 1)));

        // COMPANY_ALL widens the view to all three merchants: 7.00 over 3.
        login(AGENT, isv, agent, null, staff, COMPANY_ALL);
        assertEquals("03-15=7.00/3", sumsAndCounts(indexService.orderPayGroup(group(2, null)).subList(0, 1)));
    }

    @Test
    void merchantAgentAndSubAgentCountsAndTrends() {
        long isv = newId();
        // Four merchants: two added yesterday, one today and one 40 days back.
        merchant(unique("m"), isv, 1, -1, null, at(-1, 9));
        merchant(unique("m"), isv, 1, -1, null, at(-1, 10));
        merchant(unique("m"), isv, 1, -1, null, at(0, 9));
        merchant(unique("m"), isv, 1, -1, null, at(-40, 9));
        long agent = agent("a", AGENT, isv, -1, (byte) 1, null, at(0, 8));
        agent("a", AGENT, isv, -1, (byte) 0, null, at(0, 8));
        agent("s", SUB_AGENT, isv, agent, (byte) 1, null, at(-3, 8));
        agent("s", SUB_AGENT, isv, agent, (byte) 1, null, at(-3, 9));
        login(ISV, isv, null, null, 5L, COMPANY_ALL);

        // With no date, the count covers all four merchants. A date of noon today narrows it to
        // the one added that day.
        assertEquals(4, indexService.getMerchantNum(new TimeBaseCondition()));
        TimeBaseCondition today = new TimeBaseCondition();
        today.setDate(at(0, 12));
        assertEquals(1, indexService.getMerchantNum(today));
        MerchantGroupCondition merchants = new MerchantGroupCondition();
        merchants.setType((byte) 2);
        merchants.setDate(at(0, 12));
        merchants.setStartTime(at(-2, 0));
        // A startTime two days back gives three daily buckets, newest first: 1 today, 2 yesterday
        // and 0 the day before.
        assertEquals("03-15=1 03-14=2 03-13=0", numbers(indexService.getNewMerchantNumbers(merchants)));

        // Of the two agents created today, only the one with byte argument 1 is counted, and the
        // trend shows it on today only.
        assertEquals(1, indexService.getAgentNum(new AgentTotalCondition()));
        AgentGroupCondition agents = new AgentGroupCondition();
        agents.setType((byte) 2);
        agents.setDate(at(0, 12));
        assertEquals("03-15=1 03-14=0", numbers(indexService.getAgentGroup(agents).subList(0, 2)));

        assertEquals(2, indexService.getSubAgentNum(new SubAgentTotalCondition()));
        SubAgentGroupCondition subAgents = new SubAgentGroupCondition();
        subAgents.setType((byte) 2);
        subAgents.setDate(at(0, 12));
        // Both sub-agents were created three days back, so index 3 of the newest-first days holds
        // 2.
        assertEquals("03-12=2", numbers(indexService.subAgentGroup(subAgents).subList(3, 4)));
    }

    @Test
    void unknownGroupTypeAndStartTooFarBackAreRejected() {
        login(ISV, newId(), null, null, 5L, COMPANY_ALL);
        // Type 3 is no pay grouping, and type 10 is accepted for pay but not for refunds. Agent
        // groups reject type 1.
        assertThrows(TypeErrorException.class, () -> indexService.orderPayGroup(group(3, null)));
        assertThrows(TypeErrorException.class, () -> indexService.orderRefundGroup(group(10, null)));
        AgentGroupCondition agents = new AgentGroupCondition();
        agents.setType((byte) 1);
        agents.setDate(at(0, 12));
        assertThrows(TypeErrorException.class, () -> indexService.getAgentGroup(agents));

        // A start too far before the date throws: 40 days back for pay groups and 32 for new
        // merchants. 31 days back passes and yields 32 daily buckets, the 31 earlier days plus
        // today.
        assertThrows(TimeDifferenceException.class, () -> indexService.orderPayGroup(group(2, at(-40, 0))));
        MerchantGroupCondition merchants = new MerchantGroupCondition();
        merchants.setType((byte) 2);
        merchants.setDate(at(0, 12));
        merchants.setStartTime(at(-32, 0));
        assertThrows(TimeDifferenceException.class, () -> indexService.getNewMerchantNumbers(merchants));
        merchants.setStartTime(at(-31, 0));
        assertEquals(32, indexService.getNewMerchantNumbers(merchants).size());
    }
}
