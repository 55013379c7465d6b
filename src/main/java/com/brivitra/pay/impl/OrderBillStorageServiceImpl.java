/*
 * Imports a day's channel statement into the bill table, reconciles it against local pay and
 * refund orders, computes agent and ISV commissions on the reconciled bills, and uploads one CSV
 * statement per merchant to object storage. The steps depend on each other: checking sets the bill
 * statuses, and settlement reads only bills whose status is normal or exception. Import, check or
 * checkBill, and settleCommission each record their stage on the settlement log row for the date
 * through insertOrUpdateSettlementLog. Every public method holds billLock for its whole run, so in
 * one process only one step works at a time. Differences and failures are mailed through
 * settlementNoticeService, while download failures are sent as an event that carries the command.
 */
package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.datacenter.constant.IsCommissionCalculationEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoAgentServiceFeeLogMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLog;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLogExample;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.pay.OrderBillStorageService;
import com.brivitra.pay.calculator.PayCommissionCalculator;
import com.brivitra.pay.calculator.RefundCommissionCalculator;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.pay.constant.AgentCommissionSettleTypeEnum;
import com.brivitra.pay.constant.BillOrderTypeEnum;
import com.brivitra.pay.constant.IsReconciledEnum;
import com.brivitra.pay.constant.OrderBillStatusEnum;
import com.brivitra.pay.dal.OrderBillDalMapper;
import com.brivitra.pay.dal.condition.ExportBillCondition;
import com.brivitra.pay.dal.condition.OrderBillCheckCondition;
import com.brivitra.pay.dal.condition.OrderBillCondition;
import com.brivitra.pay.dal.condition.OrderPayBillSettleCondition;
import com.brivitra.pay.dal.condition.OrderRefundBillSettleCondition;
import com.brivitra.pay.dal.dto.OrderPayBillCheckDto;
import com.brivitra.pay.dal.dto.OrderPayBillSettleDto;
import com.brivitra.pay.dal.dto.OrderRefundBillCheckDto;
import com.brivitra.pay.dal.dto.OrderRefundBillSettleDto;
import com.brivitra.pay.dao.AutoOrderBillFileMapper;
import com.brivitra.pay.dao.AutoOrderBillMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoSettlementLogMapper;
import com.brivitra.pay.dao.model.AutoOrderBill;
import com.brivitra.pay.dao.model.AutoOrderBillExample;
import com.brivitra.pay.dao.model.AutoOrderBillFile;
import com.brivitra.pay.dao.model.AutoOrderBillFileExample;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dao.model.AutoSettlementLog;
import com.brivitra.pay.dao.model.AutoSettlementLogExample;
import com.brivitra.pay.dto.ExportBillDataDTO;
import com.brivitra.pay.event.SettlementEventProvider;
import com.brivitra.pay.sal.OrderBillURLInterface;
import com.brivitra.pay.sal.response.OrderBillStorageResponse;
import com.brivitra.util.AliyunOssClientUtils;
import com.brivitra.util.CSVUtils;
import com.brivitra.util.S3Utils;
import com.brivitra.util.SpringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class OrderBillStorageServiceImpl implements OrderBillStorageService {

    private static final Logger log = LoggerFactory.getLogger(OrderBillStorageServiceImpl.class);

    /**
     * Supplies the download URL of the channel statement for a date; it is called only from
     * getBillInputStream.
     */
    @Autowired
    private OrderBillURLInterface orderBillURLInterface;

    /**
     * Custom queries: the batch upsert of imported rows, the counted and paged joins of bills with
     * orders used by checkBill and settleCommission, the earlier-refund lookup in
     * settleRefundBill, and the per-merchant export rows read by produce.
     */
    @Autowired
    private OrderBillDalMapper orderBillDalMapper;

    /**
     * Bill rows by example or by primary key. Every status and commission write-back on a bill
     * goes through its selective update, including the writes made with the join DTOs.
     */
    @Autowired
    private AutoOrderBillMapper orderBillMapper;

    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    @Autowired
    private AutoMerchantMapper merchantMapper;

    @Autowired
    private AutoOrderBillFileMapper orderBillFileMapper;

    @Autowired
    private AliyunOssClientUtils aliyunOssClientUtils;

    @Autowired
    private CompanyService companyService;

    /**
     * Sends the difference and failure mails. Their texts use LINEFEED as the line break.
     */
    @Autowired
    private SettlementNoticeService settlementNoticeService;

    @Autowired
    private AutoSettlementLogMapper autoSettlementLogMapper;

    /**
     * History of agent fee rates. getAgentServiceFee reads it to find the rate in force on a bill
     * date.
     */
    @Autowired
    private AutoAgentServiceFeeLogMapper autoAgentServiceFeeLogMapper;

    /**
     * Used for uploads whenever system differs from the value tested in produce. Its endpoint and
     * bucket name are also used to build the stored link.
     */
    @Autowired
    private S3Utils s3Utils;

    /**
     * Selects the upload target in produce. It defaults to empty when the property is absent, and
     * any value other than the tested one, the default included, uploads to S3.
     */
    @Value("${com.system:}")
    private String system;

    // 导入、对账、结算、生成账单共用的锁
    private final ReentrantLock billLock = new ReentrantLock();

    /**
     * Base of the local directory where produce writes each CSV file before uploading it. It is
     * read once, when the class loads.
     */
    public static final String tmpdir = System.getProperty("java.io.tmpdir");

    public static final String separator = System.getProperty("file.separator");

    // 对账单最大读取批次
    private static Integer MAX_READ_BATCH = 10000;

    // 每批处理数据大小
    private static final Integer SETTLEMENT_DATA_SIZE = 5000;

    // 默认代理商Id
    private static final Long DEFAULT_AGENT_ID = -1L;

    // 可结算的对账单Status
    private static final List<Byte> SETTLE_ENABLE_BILL_STATUS = Arrays.asList(OrderBillStatusEnum.NORMAL.value,
            OrderBillStatusEnum.EXCEPTION.value);

    // 换行符
    private static final String LINEFEED = "<br>";

    /**
     * Downloads the statement for the command's date and upserts its rows into the bill table in
     * batches. Every row is stamped with the parsed bill date. The method then marks the day as
     * unchecked and not calculated. Failures are never rethrown to the caller.
     */
    @Override
    public void getAndStoreBill(GetBillCommand command) {

        BufferedReader bufferedReader = null;
        try {

            // Held until the finally block, so in this process no check, settlement or produce run
            // can see a day that is only partly imported.
            billLock.lock();

            InputStream inputStream = getBillInputStream(command);

            // The statement is decoded as UTF-8 whatever charset the server declares.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            // The first two lines of the file are header rows. They are read and dropped before
            // any data is parsed.
            int ignoreRows = 2;

            // A local instance used only by this call's thread, which SimpleDateFormat needs
            // because it is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (int i = 0; i < ignoreRows; i++) {
                bufferedReader.readLine();
            }

            // The reader is already open at this point, so a malformed date here ends up in the
            // catch block with a failure mail.
            Date billDate = DateUtils.parseDate(command.getDate(), "yyyy-MM-dd");

            String line = null;

            Long total = 0L;

            // Reads at most MAX_READ_BATCH batches of SETTLEMENT_DATA_SIZE non-blank lines, that
            // is 10000 × 5000 = 50,000,000 lines. Anything beyond that is never read.
            for (int i = 1; i <= MAX_READ_BATCH; i++) {

                Set<OrderBillCondition> set = new HashSet<>();

                // 空行不计入本批条数
                for (int j = 0; j < SETTLEMENT_DATA_SIZE; ) {

                    // Reaching the end of the file leaves line null, which ends the inner loop
                    // and, after this batch is stored, the outer one too.
                    line = bufferedReader.readLine();

                    if (line == null) {
                        break;
                    }
                    if (line.trim().equals("")) {
                        continue;
                    }
                    // Columns are taken by position: 0 merchant number, 1 order number, 2 trade
                    // number, 3 type, 6 amount, 7 merchant amount, 8 end time, 9 service charge
                    // and 10 channel name. Columns 4 and 5 are not read. A row too short for an
                    // amount column gives null from getValue, the BigDecimal constructor then
                    // throws, and the whole import stops.
                    String[] pills = line.split(",");

                    // The ISV rate is fixed on the row at import time, derived from the channel
                    // name in column 10. Both timestamps use the time of parsing.
                    OrderBillCondition orderBillCondition = new OrderBillCondition()
                            .setOutMerchantNum(getValue(pills, 0))
                            .setOrderNumber(getValue(pills, 1))
                            .setTradeNumber(getValue(pills, 2))
                            .setType(getValue(pills, 3))
                            .setAmount(new BigDecimal(getValue(pills, 6)))
                            .setMerchantAmount(new BigDecimal(getValue(pills, 7)))
                            .setEndTime(StringUtils.isEmpty(getValue(pills, 8))
                                    ? null : format.parse(getValue(pills, 8)))
                            .setServiceCharge(new BigDecimal(getValue(pills, 9)))
                            .setPayChannelName(getValue(pills, 10))
                            .setIsvServiceRate(getIsvServiceRateByPayChannelName(getValue(pills, 10)))
                            .setCreateTime(new Date())
                            .setUpdateTime(new Date())
                            .setBillDate(billDate);

                    // Rows that are equal under OrderBillCondition's equals collapse into one
                    // entry. j still counts every added line, so set.size() can be smaller than j.
                    set.add(orderBillCondition);
                    j++;
                }

                log.info("日期：{}，第{}批读取{}条对账数据", command.getDate(), i, set.size());

                // This runs even when the set is empty. For example, a file with exactly 5000 data
                // lines fills batch 1; batch 2 then reads null at once, upserts an empty set and
                // stops the loop.
                orderBillDalMapper.insertAndUpdateBatch(set);

                log.info("日期：{}，第{}批插入{}条对账数据", command.getDate(), i, set.size());

                // The total counts rows after the set has collapsed duplicates, not the raw lines
                // read.
                total = total + set.size();

                // line is null only when the inner loop hit the end of the file. A full batch
                // leaves the last data line here, so reading goes on with the next batch.
                if (line == null) {
                    break;
                }

            }

            log.info("日期：{}，共获取到{}条对账数据", command.getDate(), total);

            // A re-import also sets the log back to unchecked and not calculated, whatever a check
            // or settlement run recorded for the date before.
            insertOrUpdateSettlementLog(billDate, IsReconciledEnum.UN_CHECK, IsCommissionCalculationEnum.NOT_CALCULATED);

        } catch (Exception e) {
            // Exceptions are logged and not rethrown. Download failures have already been reported
            // through noticeGetBillError, and failures after the download are mailed.
            log.error("获取对账单异常:{}", e);
            if (bufferedReader != null) {
                String title = "【示例支付】对账单导入失败：" + command.getDate();
                String text = command.getDate().concat("对账单导入失败，失败信息：")
                        .concat(LINEFEED).concat(String.valueOf(e.getMessage()));
                settlementNoticeService.sendExceptionMail(title, text);
            }

        } finally {
            // The lock is released before the reader is closed. A failure to close is only logged.
            billLock.unlock();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    log.error("context:{}", e);
                }
            }
        }

    }

    /**
     * Reconciles one date by loading all of its bills, plus every pay and refund order created in
     * a window around the day, into memory. Each bill is then matched by order number with a
     * linear search. The outcome is written to both the bill status and the order through
     * checkBillToOrderPay or checkBillToOrderRefund.
     */
    @Override
    public void check(String date) throws ParseException {

        try {

            billLock.lock();

            Date billDate = DateUtils.parseDate(date, "yyyy-MM-dd");

            AutoOrderBillExample billExample = new AutoOrderBillExample();
            billExample.createCriteria().andBillDateEqualTo(billDate);
            // Bills are processed in ascending end time.
            billExample.setOrderByClause("end_time");
            List<AutoOrderBill> billList = orderBillMapper.selectByExample(billExample);

            // With no bills the method mails and returns without touching the settlement log; the
            // lock is still released in finally.
            if (CollectionUtils.isEmpty(billList)) {

                log.info("当前日期{},无需对账，对账表里面没有数据", date);
                String title = "对账无数据，对账的日期" + date;
                String text = "当前日期" + date + "，对账表里无相关数据";
                settlementNoticeService.sendExceptionMail(title, text);
                return;
            }

            // For a bill date D, the window runs from 23:50 on the day before D to 00:10 on the
            // day after D. Orders created within ten minutes either side of the day boundary are
            // therefore also candidates.
            Date startDate = DateUtils.addMinutes(billDate, -10);
            Date endDate = DateUtils.addMinutes(DateUtils.addDays(billDate, 1), 10);

            AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
            orderPayExample.createCriteria().andCreateTimeBetween(startDate, endDate);
            List<AutoOrderPayWithBLOBs> orderPayList = orderPayMapper.selectByExampleWithBLOBs(orderPayExample);

            AutoOrderRefundExample orderRefundExample = new AutoOrderRefundExample();
            orderRefundExample.createCriteria().andCreateTimeBetween(startDate, endDate);
            List<AutoOrderRefund> refundList = orderRefundMapper.selectByExample(orderRefundExample);

            // If neither list has rows, the method mails and returns without marking the day as
            // checked.
            if (CollectionUtils.isEmpty(orderPayList) && CollectionUtils.isEmpty(refundList)) {
                log.info("当前日期{},没有支付和退款记录", date);
                String title = "没有支付和退款记录，对账的日期" + date;
                String text = "当前日期" + date + "，没有支付和退款交易记录";
                settlementNoticeService.sendExceptionMail(title, text);
                return;
            }

            // A bill whose type matches neither the PAY name nor the REFUND name is left
            // untouched.
            billList.stream().forEach(bill -> {
                if (BillOrderTypeEnum.PAY.name.equals(bill.getType())) {
                    // The first order with an equal order number wins. The cost grows with bills ×
                    // orders, because each bill scans the whole list.
                    AutoOrderPayWithBLOBs orderPay = orderPayList.stream()
                            .filter(item -> Objects.equals(bill.getOrderNumber(), item.getOrderNumber()))
                            .findFirst()
                            .orElse(null);
                    if (Objects.isNull(orderPay)) {
                        updateAutoOrderBill(bill, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST.value);
                    } else {
                        checkBillToOrderPay(bill, orderPay);
                    }
                } else if (BillOrderTypeEnum.REFUND.name.equals(bill.getType())) {
                    AutoOrderRefund orderRefund = refundList.stream()
                            .filter(item -> Objects.equals(bill.getOrderNumber(), item.getRefundNumber()))
                            .findFirst()
                            .orElse(null);
                    // A refund missing from the window is looked up once more by its refund number
                    // across all dates. Pay bills get no such second lookup.
                    if (Objects.isNull(orderRefund)) {
                        AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
                        refundExample.createCriteria().andRefundNumberEqualTo(bill.getOrderNumber());
                        List<AutoOrderRefund> orderRefundList = orderRefundMapper.selectByExample(refundExample);
                        if (!CollectionUtils.isEmpty(orderRefundList)) {
                            orderRefund = orderRefundList.get(0);
                        }
                    }

                    if (Objects.isNull(orderRefund)) {
                        updateAutoOrderBill(bill, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST.value);
                    } else {
                        checkBillToOrderRefund(bill, orderRefund);
                    }
                }
            });

            // Marks the date as checked and commission as not calculated.
            insertOrUpdateSettlementLog(billDate, IsReconciledEnum.CHECKED, IsCommissionCalculationEnum.NOT_CALCULATED);

        } finally {
            billLock.unlock();
        }
    }

    /**
     * Reconciles one date page by page using database joins of bills with orders, pay bills first
     * and then refunds. All differences are collected into one mail, and the settlement log is
     * then marked checked.
     */
    @Override
    public void checkBill(String date) throws ParseException {
        try {
            billLock.lock();
            Date billDate = DateUtils.parseDate(date, "yyyy-MM-dd");

            OrderBillCheckCondition condition = new OrderBillCheckCondition();
            condition.setBillDate(billDate);
            long payBillTotal = orderBillDalMapper.countOrderPayBillCheckByCondition(condition);
            log.info("对账单核对，支付交易记录数：{}", payBillTotal);
            long refundBillTotal = orderBillDalMapper.countOrderRefundBillCheckByCondition(condition);
            log.info("对账单核对，退款交易记录数：{}", refundBillTotal);
            // With no bill rows the method only mails. The log is still marked checked below.
            if (payBillTotal + refundBillTotal < 1) {
                log.info("对账单日期{}，无需对账，对账表里面没有数据", date);
                String title = "【示例支付】对账无数据：" + date;
                String text = "对账单日期" + date + "，对账表里无相关数据";
                settlementNoticeService.sendExceptionMail(title, text);
            } else {
                StringBuilder checkErrorMsg = new StringBuilder();
                // Page count = total / 5000 + 1. For example, 12000 rows gives 3 pages at offsets
                // 0, 5000 and 10000, and exactly 10000 rows also gives 3 pages, the last one
                // empty.
                long payBillMaxPageNo = payBillTotal / SETTLEMENT_DATA_SIZE + 1;
                condition.setLimit(SETTLEMENT_DATA_SIZE);
                for (int billPageNO = 0; billPageNO < payBillMaxPageNo; billPageNO ++) {
                    // The single condition object is reused, so the offset must be reset for every
                    // page.
                    condition.setOffset(billPageNO * condition.getLimit());
                    List<OrderPayBillCheckDto> payBillCheckDtos = orderBillDalMapper.selectOrderPayBillCheckByCondition(condition);
                    for (OrderPayBillCheckDto payBillCheckDto : payBillCheckDtos) {
                        // A null checkId means the join found no order for this bill. The bill is
                        // reported and marked as existing only in the statement.
                        if (payBillCheckDto.getCheckId() == null) {

                            appendPayBillCheckErrorMsg(checkErrorMsg, payBillCheckDto, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST);

                            updateAutoOrderBill(payBillCheckDto, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST.value);

                            continue;
                        }
                        checkPayBill(payBillCheckDto, checkErrorMsg);
                    }
                }

                // The refund pass reuses the same condition. The limit is set again, and each page
                // overwrites the offset left over from the pay pass.
                long refundBillMaxPageNo = refundBillTotal / SETTLEMENT_DATA_SIZE + 1;
                condition.setLimit(SETTLEMENT_DATA_SIZE);
                for (int billPageNO = 0; billPageNO < refundBillMaxPageNo; billPageNO ++) {
                    condition.setOffset(billPageNO * condition.getLimit());
                    List<OrderRefundBillCheckDto> refundBillCheckDtos = orderBillDalMapper.selectOrderRefundBillCheckByCondition(condition);
                    for (OrderRefundBillCheckDto refundBillCheckDto : refundBillCheckDtos) {
                        if (refundBillCheckDto.getCheckId() == null) {

                            appendRefundBillCheckErrorMsg(checkErrorMsg, refundBillCheckDto, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST);

                            updateAutoOrderBill(refundBillCheckDto, OrderBillStatusEnum.BILL_EXIST_ORDER_NOEXIST.value);

                            continue;
                        }
                        checkRefundBill(refundBillCheckDto, checkErrorMsg);
                    }
                }

                // Every difference from both passes goes into one mail. With no differences the
                // result is only logged.
                if (checkErrorMsg.length() > 0) {
                    log.error("对账单差异：{}\n{}", date, checkErrorMsg.toString());
                    String title = "【示例支付】对账单差异：" + date;
                    String text = "官老爷，给奴家做主啊，下面这些客官太不要脸的，只P不给Q"
                            .concat(LINEFEED).concat(checkErrorMsg.toString());
                    settlementNoticeService.sendExceptionMail(title, text);
                } else {
                    log.info("对账单无差异：{}", date);
                }
            }
            // Reached both on the no-data path and after the two passes. It also sets commission
            // back to not calculated.
            insertOrUpdateSettlementLog(billDate, IsReconciledEnum.CHECKED, IsCommissionCalculationEnum.NOT_CALCULATED);
        } catch (Exception e) {
            log.error("context:{}", e);
            // Rethrown unchanged. The throws clause is enough because the try block can only throw
            // ParseException or unchecked exceptions.
            throw e;
        } finally {
            billLock.unlock();
        }
    }

    /**
     * Computes commissions for every settleable pay bill of the date, then for every settleable
     * refund bill. Each result is written back onto the bill row. Only when both passes finish is
     * the log marked as calculated.
     */
    @Override
    public void settleCommission(String date) throws ParseException {
        try {
            billLock.lock();
            Date billDate = DateUtils.parseDate(date, "yyyy-MM-dd");

            // 保存代理商Id与Id对设置的服务费费率Map，避免多次查库
            Map<Long, BigDecimal> agentServiceFeeMap = new HashMap<>(64);

            // 当日支付交易记录
            OrderPayBillSettleCondition payCondition = new OrderPayBillSettleCondition();
            payCondition.setBillDate(billDate);
            // Only bills whose status is NORMAL or EXCEPTION are settled; bills that exist only in
            // the statement are skipped.
            payCondition.setStatusList(SETTLE_ENABLE_BILL_STATUS);
            Long payBillCount = orderBillDalMapper.countOrderPayBillSettleByCondition(payCondition);
            log.info("对账单佣金结算，满足条件支付交易账单数：{}", payBillCount);
            // Uses the same page formula as checkBill, for example 5000 bills gives 2 pages, the
            // second one empty.
            long payBillMaxPageNO = payBillCount / SETTLEMENT_DATA_SIZE + 1;
            payCondition.setLimit(SETTLEMENT_DATA_SIZE);
            for (int payBillPageNO = 0; payBillPageNO < payBillMaxPageNO; payBillPageNO ++) {
                payCondition.setOffset(payBillPageNO*payCondition.getLimit());
                List<OrderPayBillSettleDto> orderPayBillSettleDtos = orderBillDalMapper.selectOrderPayBillSettleByCondition(payCondition);
                for (OrderPayBillSettleDto payBillSettleDto : orderPayBillSettleDtos) {
                    // One rate cache serves both passes. An agent's rate is therefore read from
                    // the fee log at most once per run.
                    settlePayBill(payBillSettleDto, agentServiceFeeMap, billDate);
                }
            }

            // Runs after the pay pass. settleRefundBill reads the original pay bill row back from
            // the table for each refund.
            OrderRefundBillSettleCondition refundCondition = new OrderRefundBillSettleCondition();
            refundCondition.setBillDate(billDate);
            refundCondition.setStatusList(SETTLE_ENABLE_BILL_STATUS);
            Long refundBillCount = orderBillDalMapper.countOrderRefundBillSettleByCondition(refundCondition);
            log.info("对账单佣金结算，满足条件退款交易账单数：{}", refundBillCount);
            long refundBillMaxPageNO = refundBillCount / SETTLEMENT_DATA_SIZE + 1;
            refundCondition.setLimit(SETTLEMENT_DATA_SIZE);
            for (int refundBillPageNO = 0; refundBillPageNO < refundBillMaxPageNO; refundBillPageNO ++) {
                refundCondition.setOffset(refundBillPageNO * refundCondition.getLimit());
                List<OrderRefundBillSettleDto> orderRefundBillSettleDtos = orderBillDalMapper.selectOrderRefundBillSettleByCondition(refundCondition);
                for (OrderRefundBillSettleDto refundBillSettleDto : orderRefundBillSettleDtos) {
                    settleRefundBill(refundBillSettleDto, agentServiceFeeMap, billDate);
                }
            }

            // Passes null for the reconcile state, so only the commission flag is given a value
            // here.
            insertOrUpdateSettlementLog(billDate, null, IsCommissionCalculationEnum.CALCULATED);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace. A mail is sent and the exception is
            // rethrown, so the log never reaches calculated. Bills already written in earlier
            // pages keep their new values.
            log.error("佣金计算失败，失败信息：{}", e.getMessage());
            String title = "【示例支付】佣金计算失败" + date;
            String text = "小富由俭，大富由天，巨富全由不给钱，哈哈哈！！！"
                    .concat(LINEFEED).concat(date).concat("佣金结算失败，失败信息：")
                    .concat(LINEFEED).concat(String.valueOf(e.getMessage()));
            settlementNoticeService.sendExceptionMail(title, text);
            throw e;
        } finally {
            billLock.unlock();
        }
    }

    /**
     * Builds one CSV statement per non-deleted merchant for the date, uploads it, and records its
     * link per company and date. A failure for one merchant is collected and the loop moves on;
     * all failures are mailed together at the end.
     */
    @Override
    public void produce(String date) throws ParseException {
        try {
            billLock.lock();

            Date billDate = DateUtils.parseDate(date, "yyyy-MM-dd");
            AutoMerchantExample merchantExample = new AutoMerchantExample();
            merchantExample.createCriteria().andIsDeletedEqualTo(IsDeletedEnum.NO.value);
            List<AutoMerchant> merchantList = merchantMapper.selectByExample(merchantExample);
            // Declared outside the loop so that the catch block can report which merchant failed.
            Long indexMerchantId = null;
            StringBuilder produceErrMsg = new StringBuilder();
            for (AutoMerchant merchant : merchantList) {
                try {
                    ExportBillCondition exportBillCondition = new ExportBillCondition();
                    indexMerchantId = merchant.getId();
                    exportBillCondition.setMerchantId(indexMerchantId);
                    exportBillCondition.setBillDate(billDate);
                    List<ExportBillDataDTO> billDataDTOList = orderBillDalMapper.selectMerchantExportBillData(exportBillCondition);
                    // The preview shows at most about ten rows. For example, 5 rows gives
                    // subList(0, 5), 11 rows gives subList(0, 11) because 10 is not greater than
                    // 10, and 12 or more rows gives the first 10.
                    log.info("merchantId:{},账单条数:{},账单数据部分预览:{}",indexMerchantId,billDataDTOList.size(),JSON.toJSONString(billDataDTOList.size() == 0 ? "" : billDataDTOList.subList(0, (billDataDTOList.size() - 1) > 10 ? 10 :billDataDTOList.size())));
                    // A merchant with no rows for the date gets no file and no bill file record.
                    if (!CollectionUtils.isEmpty(billDataDTOList)) {
                        // 设置导出文件的头标题
                        LinkedHashMap exportFieldNames = new LinkedHashMap();
                        // The keys "1" to "10" match the keys used in each row map built below.
                        exportFieldNames.put("1", "商户号");
                        exportFieldNames.put("2", "商户平台订单号");
                        exportFieldNames.put("3", "支付平台订单号");
                        exportFieldNames.put("4", "订单类型");
                        exportFieldNames.put("5", "支付方式");
                        exportFieldNames.put("6", "支付模式");
                        exportFieldNames.put("7", "订单/退款金额(元)");
                        exportFieldNames.put("8", "实收/退金额（元）");
                        exportFieldNames.put("9", "支付时间");
                        exportFieldNames.put("10", "手续费（元）");
                        List exportData = new ArrayList<>();
                        AutoCompany company = companyService.get(merchant.getCompanyId());
                        // When the company is not found, seqNum is null. It then appears as the
                        // text null in the file name and in the upload key.
                        String seqNum = Objects.isNull(company) ? null : company.getSequenceNum();

                        String dir = tmpdir + separator + "any-pay-bill";
                        createDir(dir);
                        // 构建商户对账单数据
                        billDataDTOList.forEach(bill -> {
                            // Every value is prefixed with a tab. Missing text becomes empty and
                            // missing amounts become 0. convertPayType and convertPayEntry return
                            // null for unknown codes, and string concatenation writes that as the
                            // text null.
                            Map row = new LinkedHashMap<>();
                            row.put("1", "\t" + (Objects.isNull(seqNum) ? "" : seqNum));
                            row.put("2", "\t" + (Objects.isNull(bill.getOutTradeNo()) ? "" : bill.getOutTradeNo()));
                            row.put("3", "\t" + (Objects.isNull(bill.getTradeNo()) ? "" : bill.getTradeNo()));
                            row.put("4", "\t" + (Objects.isNull(bill.getOrderType()) ? "" : bill.getOrderType()));
                            row.put("5", "\t" + convertPayType(bill.getPayType()));
                            row.put("6", "\t" + convertPayEntry(bill.getPayEntry()));
                            row.put("7", "\t" + (Objects.isNull(bill.getAmount()) ? 0 : bill.getAmount()));
                            row.put("8", "\t" + (Objects.isNull(bill.getMerchantAmount()) ? 0 : bill.getMerchantAmount()));
                            row.put("9", "\t" + (Objects.isNull(bill.getEndTime()) ? "" : DateFormatUtils.format(bill.getEndTime(), "yyyy-MM-dd HH:mm:ss")));
                            row.put("10", "\t" + (Objects.isNull(bill.getServiceCharge()) ? 0 : bill.getServiceCharge()));
                            exportData.add(row);
                        });
                        // The random ten-letter prefix only varies the local file name. The upload
                        // key depends only on the date and seqNum, so producing the same date
                        // again writes to the same key.
                        String fileName = RandomStringUtils.randomAlphabetic(10) + "-" + date + "-" + seqNum;
                        File file = CSVUtils.createCSVFile(exportData, exportFieldNames, dir, fileName);
                        String url;
                        try {
                            if ("Jubeer".equals(system)) {
                                // 阿里云OSS上传
                                url = aliyunOssClientUtils.uploadFile("any-pay/bill/" + date + "-" + seqNum + ".csv", file);
                            } else {
                                // 亚马逊S3上传
                                s3Utils.uploadFile(file, "any-pay/bill/" + date + "-" + seqNum + ".csv");
                                url = StringUtils.replace(s3Utils.getEndpoint(), "://", "://" + s3Utils.getBucketName() + ".")
                                        + "/any-pay/bill/" + date + "-" + seqNum + ".csv";
                            }
                        } finally {
                            // The local file is deleted even when the upload throws.
                            CSVUtils.deleteFile(dir, fileName);
                        }
                        log.info("生成对账文件商户号：{}，日期：{},下载地址：{}", seqNum, date, url);
                        // Stored under the merchant's company id, so merchants sharing a company
                        // write to the same record.
                        insertOrderBillFile(merchant.getCompanyId(), billDate, url);
                    }
                } catch (Exception e) {
                    // The failure is logged with the exception and recorded, and the loop moves on
                    // to the next merchant.
                    log.error("生成账单失败，商户Id：{}", indexMerchantId, e);
                    appendBillProduceErrorMsg(produceErrMsg, indexMerchantId);
                }
            }
            if (produceErrMsg.length() > 0) {
                log.error("生成账单失败：{}\n{}", date, produceErrMsg.toString());
                String title = "【示例支付】生成账单失败：" + date;
                String text = "老板，你要明账还是暗账，只要钱到位，什么账都可以有".concat(LINEFEED).concat(produceErrMsg.toString());
                settlementNoticeService.sendExceptionMail(title, text);
            }
        } finally {
            billLock.unlock();
        }
    }

    /**
     * Returns the field at index, or null when the row is too short. For example, a row of 9
     * fields asked for index 10 gives 10 + 1 > 9, so null.
     */
    private String getValue(String[] pills, int index) {
        if (Objects.isNull(pills)) {
            return null;
        }
        int length = pills.length;
        if (index + 1 > length) {
            return null;
        }
        return pills[index];
    }

    /**
     * Upserts the link for one company and date. When several records match, the first one
     * returned is updated.
     */
    private void insertOrderBillFile(Long companyId, Date date, String url) {
        AutoOrderBillFileExample billFileExample = new AutoOrderBillFileExample();
        billFileExample.createCriteria().andCompanyIdEqualTo(companyId).andBillDateEqualTo(date);
        List<AutoOrderBillFile> fileList = orderBillFileMapper.selectByExample(billFileExample);
        if (CollectionUtils.isEmpty(fileList)) {
            AutoOrderBillFile billFile = new AutoOrderBillFile();
            billFile.setCompanyId(companyId);
            billFile.setBillDate(date);
            billFile.setUrl(url);
            billFile.setCreateTime(new Date());
            billFile.setUpdateTime(new Date());
            orderBillFileMapper.insert(billFile);
        } else {
            AutoOrderBillFile billFile = fileList.get(0);
            billFile.setUrl(url);
            billFile.setUpdateTime(new Date());
            orderBillFileMapper.updateByPrimaryKeySelective(billFile);
        }
    }

    /**
     * Creates the directory and any missing parents. An existing directory is left as it is.
     */
    private void createDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        log.info("bill目录:{}", dir);
    }

    /**
     * Maps a pay type code to its display name, giving null when the code is null or unknown.
     */
    private String convertPayType(Byte payType) {
        PayTypeEnum payTypeEnum = PayTypeEnum.get(payType);
        if (Objects.isNull(payTypeEnum)) {
            return null;
        }
        return payTypeEnum.name;
    }

    /**
     * Same lookup as convertPayType, but for the entry mode.
     */
    private String convertPayEntry(Byte payEntry) {
        PayEntryEnum payEntryEnum = PayEntryEnum.get(payEntry);
        if (Objects.isNull(payEntryEnum)) {
            return null;
        }
        return payEntryEnum.name;
    }

    /**
     * 按对账单核对支付订单，并回写订单的对账状态
     */
    @Deprecated
    private void checkBillToOrderPay(AutoOrderBill bill, AutoOrderPayWithBLOBs orderPay) {

        // The bill status is set only on the order's first reconcile. For an order that is already
        // reconciled, the bill keeps its earlier status.
        if (IsReconciledEnum.UN_CHECK.value.equals(orderPay.getIsReconciled())) {

            if (OrderPayStatusEnum.SUCCESS.value.equals(orderPay.getPayStatus()) && Objects.equals(bill.getAmount(), orderPay.getAmount())) {
                updateAutoOrderBill(bill, OrderBillStatusEnum.NORMAL.value);
            } else {
                updateAutoOrderBill(bill, OrderBillStatusEnum.EXCEPTION.value);
            }

        }

        // If any of status, end time, fee or channel differ, all four are taken from the bill. The
        // order is then successful whatever state it had before.
        if (!Objects.equals(OrderPayStatusEnum.SUCCESS.value, orderPay.getPayStatus()) ||
                !Objects.equals(bill.getEndTime(), orderPay.getEndTime())
                || !Objects.equals(bill.getServiceCharge(), orderPay.getServiceCharge())
                || !Objects.equals(bill.getPayChannelName(), orderPay.getPayChannelName())
                ) {
            orderPay.setEndTime(bill.getEndTime());
            orderPay.setPayStatus(OrderPayStatusEnum.SUCCESS.value);
            orderPay.setServiceCharge(bill.getServiceCharge());
            orderPay.setPayChannelName(bill.getPayChannelName());
        }

        orderPay.setIsReconciled(IsReconciledEnum.CHECKED.value);
        orderPay.setReconcileTime(new Date());
        orderPay.setUpdateTime(new Date());

        // The fully loaded order is written back with the reconcile flag and both timestamps
        // updated.
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
    }

    /**
     * 按对账单核对退款订单，并回写订单的对账状态
     */
    @Deprecated
    private void checkBillToOrderRefund(AutoOrderBill bill, AutoOrderRefund orderRefund) {

        // Same rule as the pay case. Refunds do not compare or copy the end time.
        if (IsReconciledEnum.UN_CHECK.value.equals(orderRefund.getIsReconciled())) {
            if (OrderRefundStatusEnum.SUCCESS.value.equals(orderRefund.getStatus()) && Objects.equals(bill.getAmount(), orderRefund.getAmount())) {
                updateAutoOrderBill(bill, OrderBillStatusEnum.NORMAL.value);
            } else {
                updateAutoOrderBill(bill, OrderBillStatusEnum.EXCEPTION.value);
            }
        }

        if (!Objects.equals(OrderRefundStatusEnum.SUCCESS.value, orderRefund.getStatus())
                || !Objects.equals(bill.getServiceCharge(), orderRefund.getServiceCharge())
                || !Objects.equals(bill.getPayChannelName(), orderRefund.getPayChannelName())) {
            orderRefund.setStatus(OrderRefundStatusEnum.SUCCESS.value);
            orderRefund.setServiceCharge(bill.getServiceCharge());
            orderRefund.setPayChannelName(bill.getPayChannelName());
        }

        orderRefund.setIsReconciled(IsReconciledEnum.CHECKED.value);
        orderRefund.setReconcileTime(new Date());
        orderRefund.setUpdateTime(new Date());

        orderRefundMapper.updateByPrimaryKeySelective(orderRefund);
    }

    /**
     * Sets the status and update time on the object it is given and writes it by primary key.
     * checkBill passes its join DTOs here, which compiles only because they are AutoOrderBill
     * subtypes.
     */
    private void updateAutoOrderBill(AutoOrderBill bill, Byte status) {

        bill.setStatus(status);
        bill.setUpdateTime(new Date());

        orderBillMapper.updateByPrimaryKeySelective(bill);
    }

    /**
     * Asks the bill URL service for the statement link and opens it as a stream. Any failure
     * inside the try is first reported through noticeGetBillError and then rethrown.
     */
    private InputStream getBillInputStream(GetBillCommand command) throws Exception {
        String date = command.getDate();

        // This check sits outside the try, so a null date throws IllegalArgumentException without
        // being reported through noticeGetBillError.
        Assert.notNull(date, "date为NULL");

        InputStream inputStream = null;
        try {

            OrderBillStorageResponse orderBillStorageResponse =
                    orderBillURLInterface.getOrderBillURL(date);

            Assert.notNull(orderBillStorageResponse, "对账单返回信息为NULL");

            String billUrl = orderBillStorageResponse.getBillUrl();

            Assert.notNull(billUrl, "对账单下载地址为NULL");

            // The caller owns the opened stream. getAndStoreBill closes it by closing the reader
            // that wraps it.
            URL url = new URL(orderBillStorageResponse.getBillUrl());

            inputStream = url.openStream();

            return inputStream;

        } catch (Exception e) {

            noticeGetBillError(command, e.getMessage());
            throw e;
        }

    }

    /**
     * Appends an attempt entry of the form 第N次：message<br> to the command's error text, where N is
     * the command's current attempt count. It then sends the command as a settlement event. A null
     * message is appended as the text null.
     */
    private void noticeGetBillError(GetBillCommand command, String errMsg) {
        command.setErrorMsg(
                command.getErrorMsg().append("第").append(command.getCurrentTimes()).append("次：")
                        .append(errMsg).append("<br>"));
        // The provider is looked up from the Spring context at call time rather than injected.
        SettlementEventProvider settlementEventProvider = SpringUtils.getBean(SettlementEventProvider.class);
        settlementEventProvider.sendGetBillErrorMsg(command);
    }

    /**
     * Upserts the log row for a date. A null enum stores null for that flag. When several rows
     * match, only the first is updated.
     */
    private void insertOrUpdateSettlementLog(Date date, IsReconciledEnum isReconciledEnum, IsCommissionCalculationEnum isCommissionCalculationEnum) {
        AutoSettlementLogExample settlementLogExample = new AutoSettlementLogExample();
        settlementLogExample.createCriteria().andSettlementDateEqualTo(date);
        List<AutoSettlementLog> settlementLogs = autoSettlementLogMapper.selectByExample(settlementLogExample);
        Date now = new Date();
        if (CollectionUtils.isEmpty(settlementLogs)) {
            AutoSettlementLog record = new AutoSettlementLog();
            record.setSettlementDate(date);
            record.setIsReconciled(isReconciledEnum == null ? null : isReconciledEnum.value);
            record.setIsCommissionCalculation(isCommissionCalculationEnum == null ? null : isCommissionCalculationEnum.value);
            record.setCreateTime(now);
            record.setUpdateTime(now);
            autoSettlementLogMapper.insertSelective(record);
        } else {
            AutoSettlementLog record = settlementLogs.get(0);
            record.setIsReconciled(isReconciledEnum == null ? null : isReconciledEnum.value);
            record.setIsCommissionCalculation(isCommissionCalculationEnum == null ? null : isCommissionCalculationEnum.value);
            record.setUpdateTime(now);
            autoSettlementLogMapper.updateByPrimaryKeySelective(record);
        }
    }

    /**
     * Sets the bill status only when the order is not yet reconciled: NORMAL when the order
     * succeeded with an equal amount, EXCEPTION otherwise, with a line added to the difference
     * text. The order is then updated in any case.
     */
    private void checkPayBill(OrderPayBillCheckDto dto, StringBuilder errorMsg) {
        if (IsReconciledEnum.UN_CHECK.value.equals(dto.getCheckIsReconciled())) {

            if (OrderPayStatusEnum.SUCCESS.value.equals(dto.getCheckStatus()) && Objects.equals(dto.getAmount(), dto.getCheckAmount())) {

                // 未对账时对账单数据与核对数据进行比较，相同则更新Bill表状态为正常
                updateAutoOrderBill(dto, OrderBillStatusEnum.NORMAL.value);

            } else {

                appendPayBillCheckErrorMsg(errorMsg, dto, OrderBillStatusEnum.EXCEPTION);
                // 未对账时对账单数据与核对数据进行比较，不相同则更新Bill表状态为异常
                updateAutoOrderBill(dto, OrderBillStatusEnum.EXCEPTION.value);

            }

        }
        // A new object holding only the id. Only the fields set below get values; every other
        // field stays null.
        AutoOrderPayWithBLOBs orderPay = new AutoOrderPayWithBLOBs();
        orderPay.setId(dto.getCheckId());
        // The order is forced to success whenever its status differs, whether or not this run
        // changed the bill status.
        if (!Objects.equals(OrderPayStatusEnum.SUCCESS.value, dto.getCheckStatus())) {
            orderPay.setPayStatus(OrderPayStatusEnum.SUCCESS.value);
        }
        if (!Objects.equals(dto.getEndTime(), dto.getCheckEndTime())) {
            orderPay.setEndTime(dto.getEndTime());
        }
        if (!Objects.equals(dto.getServiceCharge(), dto.getCheckServiceCharge())) {
            orderPay.setServiceCharge(dto.getServiceCharge());
        }
        if (!Objects.equals(dto.getPayChannelName(), dto.getCheckPayChannelName())) {
            orderPay.setPayChannelName(dto.getPayChannelName());
        }
        orderPay.setIsReconciled(IsReconciledEnum.CHECKED.value);
        orderPay.setReconcileTime(new Date());
        orderPay.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
    }

    /**
     * Same flow as checkPayBill, but the refund end time is neither compared nor updated.
     */
    private void checkRefundBill(OrderRefundBillCheckDto dto, StringBuilder errorMsg) {
        if (IsReconciledEnum.UN_CHECK.value.equals(dto.getCheckIsReconciled())) {

            if (OrderRefundStatusEnum.SUCCESS.value.equals(dto.getCheckStatus()) && Objects.equals(dto.getAmount(), dto.getCheckAmount())) {

                // 未对账时对账单数据与核对数据进行比较，相同则更新Bill表状态为正常
                updateAutoOrderBill(dto, OrderBillStatusEnum.NORMAL.value);

            } else {

                appendRefundBillCheckErrorMsg(errorMsg, dto, OrderBillStatusEnum.EXCEPTION);
                // 未对账时对账单数据与核对数据进行比较，不相同则更新Bill表状态为异常
                updateAutoOrderBill(dto, OrderBillStatusEnum.EXCEPTION.value);

            }

        }
        AutoOrderRefund orderRefund = new AutoOrderRefund();
        orderRefund.setId(dto.getCheckId());
        if (!Objects.equals(OrderRefundStatusEnum.SUCCESS.value, dto.getCheckStatus())) {
            orderRefund.setStatus(OrderRefundStatusEnum.SUCCESS.value);
        }
        if (!Objects.equals(dto.getServiceCharge(), dto.getCheckServiceCharge())) {
            orderRefund.setServiceCharge(dto.getServiceCharge());
        }
        if (!Objects.equals(dto.getPayChannelName(), dto.getCheckPayChannelName())) {
            orderRefund.setPayChannelName(dto.getPayChannelName());
        }
        orderRefund.setIsReconciled(IsReconciledEnum.CHECKED.value);
        orderRefund.setReconcileTime(new Date());
        orderRefund.setUpdateTime(new Date());
        orderRefundMapper.updateByPrimaryKeySelective(orderRefund);
    }

    /**
     * Adds one line per difference: the order number, then the status name, then LINEFEED.
     */
    private void appendPayBillCheckErrorMsg(StringBuilder errorMsg, OrderPayBillCheckDto dto, OrderBillStatusEnum orderBillStatusEnum) {
        errorMsg.append("支付订单号：").append(dto.getOrderNumber()).append("，").append(orderBillStatusEnum.name).append(LINEFEED);
    }

    private void appendRefundBillCheckErrorMsg(StringBuilder errorMsg, OrderRefundBillCheckDto dto, OrderBillStatusEnum orderBillStatusEnum) {
        errorMsg.append("退款订单号：").append(dto.getOrderNumber()).append("，").append(orderBillStatusEnum.name).append(LINEFEED);
    }

    /**
     * Returns the rate for an agent, from the run's cache or the fee log. The default agent id -1
     * always gives null. An agent with no applicable log throws, which aborts settleCommission.
     */
    private BigDecimal getAgentServiceFee(Map<Long, BigDecimal> agentServiceFeeMap, Long agentId, Date billDate) {
        // 默认代理商费率置为null
        if (!agentId.equals(DEFAULT_AGENT_ID)) {
            if (agentServiceFeeMap.containsKey(agentId)) {
                return agentServiceFeeMap.get(agentId);
            }

            AutoAgentServiceFeeLogExample example = new AutoAgentServiceFeeLogExample();
            // Effective time strictly before the start of the next day means any time up to the
            // end of the bill date. Ordering by id descending makes the newest such log win.
            example.createCriteria().andAgentIdEqualTo(agentId).andEffectiveTimeLessThan(DateUtils.addDays(billDate, 1));
            example.setOrderByClause("id desc");

            List<AutoAgentServiceFeeLog> feeLogs = autoAgentServiceFeeLogMapper.selectByExample(example);
            if (!CollectionUtils.isEmpty(feeLogs)) {
                BigDecimal agentServiceFee = feeLogs.get(0).getServiceFee();
                agentServiceFeeMap.put(agentId, agentServiceFee);
                return agentServiceFee;
            } else {
                throw new BaseException("未找到Id为" + agentId + "的代理商所设置的费率");
            }
        }
        return null;
    }

    /**
     * Chooses AGENT settlement when there is a sub-agent and MERCHANT otherwise, feeds the rates,
     * merchant amount and service charge into the calculator, and writes the five commission
     * figures back to the bill.
     */
    private void settlePayBill(OrderPayBillSettleDto dto, Map<Long, BigDecimal> map, Date billDate) {
        AgentCommissionSettleTypeEnum type = AgentCommissionSettleTypeEnum.MERCHANT;
        // Ids greater than -1 count as a sub-agent. For example, -1 gives MERCHANT and 5 gives
        // AGENT.
        if (dto.getSubAgentId() > DEFAULT_AGENT_ID) {
            type = AgentCommissionSettleTypeEnum.AGENT;
        }
        PayCommissionCalculator calculator = new PayCommissionCalculator(type);
        calculator.setIsvServiceRate(dto.getIsvServiceRate());

        // Every rate is set on the calculator before any result is read. An agent or sub-agent id
        // of -1 passes a null rate.
        dto.setAgentServiceRate(getAgentServiceFee(map, dto.getAgentId(), billDate));
        calculator.setAgentServiceRate(dto.getAgentServiceRate());
        dto.setSubAgentServiceRate(getAgentServiceFee(map, dto.getSubAgentId(), billDate));
        calculator.setSubAgentServiceRate(dto.getSubAgentServiceRate());

        calculator.setEffectivePayAmount(dto.getMerchantAmount());
        calculator.setServiceCharge(dto.getServiceCharge());

        dto.setSubAgentCommissionEarnings(calculator.getSubAgentCommissionEarnings());
        dto.setAgentCommissionDivided(calculator.getAgentCommissionDivided());
        dto.setAgentCommissionEarnings(calculator.getAgentCommissionEarnings());
        // The ISV split takes the agent figures computed just above as its inputs, so those must
        // be set first.
        dto.setIsvCommissionDivided(calculator.getIsvCommissionDivided(dto.getAgentCommissionEarnings(), dto.getAgentCommissionDivided()));
        dto.setIsvCommissionEarnings(calculator.getIsvCommissionEarnings());

        orderBillMapper.updateByPrimaryKeySelective(dto);
    }

    /**
     * Settles one refund bill against its original pay bill and the earlier settleable refunds of
     * the same order. It throws when the pay order or its pay bill is missing, which aborts the
     * whole settlement run.
     */
    private void settleRefundBill(OrderRefundBillSettleDto dto, Map<Long, BigDecimal> map, Date billDate) {
        Long orderId = dto.getOrderId();
        // 查找原支付订单
        AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(orderId);
        if (null == orderPay) {
            throw new BaseException("退款单佣金结算，未找到原支付订单！对账数据Id：" + dto.getId() +"，原支付订单Id：" + orderId);
        }
        // 查找原支付订单交易记录
        AutoOrderBillExample payExample = new AutoOrderBillExample();
        // The pay bill is found by type and order number with no date limit. When several match,
        // the first one returned is used.
        payExample.createCriteria().andTypeEqualTo(BillOrderTypeEnum.PAY.name).andOrderNumberEqualTo(orderPay.getOrderNumber());
        List<AutoOrderBill> payOrderBills = orderBillMapper.selectByExample(payExample);
        if (CollectionUtils.isEmpty(payOrderBills)) {
            throw new BaseException("退款单佣金结算，未找到原支付账单数据！对账数据Id：" + dto.getId() +"，原支付订单编号：" + orderPay.getOrderNumber());
        }
        AutoOrderBill payOrderBill = payOrderBills.get(0);
        // 查找在本条退款交易之前的所有退款交易
        OrderRefundBillSettleCondition condition = new OrderRefundBillSettleCondition();
        condition.setStatusList(SETTLE_ENABLE_BILL_STATUS);
        condition.setOrderId(orderId);
        // The earlier refunds are those of the same order with a strictly earlier end time and a
        // settleable status, from any bill date.
        condition.setLessEndTime(dto.getEndTime());
        List<OrderRefundBillSettleDto> orderRefundBillSettleDtos = orderBillDalMapper.selectOrderRefundBillSettleByCondition(condition);

        AgentCommissionSettleTypeEnum type = AgentCommissionSettleTypeEnum.MERCHANT;
        if (dto.getSubAgentId() > DEFAULT_AGENT_ID) {
            type = AgentCommissionSettleTypeEnum.AGENT;
        }

        // 按原支付账单及之前的退款交易计算本次退款佣金
        RefundCommissionCalculator calculator = new RefundCommissionCalculator(
                type, dto.getMerchantAmount(),payOrderBill, orderRefundBillSettleDtos
        );
        // The rates are stored on the refund row but are not given to the calculator. Its results
        // come only from the type, this refund's merchant amount, the pay bill and the earlier
        // refunds.
        dto.setAgentServiceRate(getAgentServiceFee(map, dto.getAgentId(), billDate));
        dto.setSubAgentServiceRate(getAgentServiceFee(map, dto.getSubAgentId(), billDate));
        dto.setSubAgentCommissionEarnings(calculator.getSubAgentCommissionEarnings());
        dto.setAgentCommissionDivided(calculator.getAgentCommissionDivided());
        dto.setAgentCommissionEarnings(calculator.getAgentCommissionEarnings());
        dto.setIsvCommissionDivided(calculator.getIsvCommissionDivided());
        dto.setIsvCommissionEarnings(calculator.getIsvCommissionEarnings());
        orderBillMapper.updateByPrimaryKeySelective(dto);
    }

    private void appendBillProduceErrorMsg(StringBuilder errorMsg, Long merchantId) {
        errorMsg.append("商户Id：").append(merchantId).append("，").append("生成账单失败").append(LINEFEED);
    }

    /**
     * Fixed ISV rate by channel name. Other names, and a null name, give null.
     */
    private static BigDecimal getIsvServiceRateByPayChannelName(String payChannelName) {

        BigDecimal isvServiceRate = null;

        // Switching on a null String throws NullPointerException, so a null name is mapped to ""
        // and falls to the default branch.
        switch (payChannelName == null ? "" : payChannelName) {
            case "微信直连":
            case "支付宝直连":
                isvServiceRate = new BigDecimal("0.2");
                break;
            case "富友":
                isvServiceRate = new BigDecimal("0.23");
                break;
            default:
                break;
        }

        return isvServiceRate;
    }

}
