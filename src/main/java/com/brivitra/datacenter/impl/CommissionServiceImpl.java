/*
 * Computes commission statistics for the logged-in staff member and returns them as grouped
 * totals, paged lists or CSV downloads. Each public method except getBillDate runs verifyTime
 * before it queries anything. It then reads the staff record and view range from
 * StaffThreadLocalUtils and writes scope ids (isv, agent, sub-agent or staff) onto a condition
 * object. That object goes to one of two mappers: agent-level rows are merged per agent in
 * getListDTO, and merchant-level rows per merchant in mergePayAndRefund. The same condition object
 * is mutated between queries, most often by switching its type from PAY to REFUND, so the order of
 * setter calls and queries decides what each query receives.
 */
package com.brivitra.datacenter.impl;

import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.datacenter.CommissionService;
import com.brivitra.datacenter.command.DownloadCommand;
import com.brivitra.datacenter.command.MerchantCommissionCommand;
import com.brivitra.datacenter.dal.AgentCommissionSettlementDalMapper;
import com.brivitra.datacenter.dal.CommissionSettlementDalMapper;
import com.brivitra.datacenter.dal.condition.AgentCommissionListCondition;
import com.brivitra.datacenter.dal.condition.BaseAgentCommissionCondition;
import com.brivitra.datacenter.dal.condition.BaseMerchantCommissionCondition;
import com.brivitra.datacenter.dal.dto.AgentCommissionListQueryDTO;
import com.brivitra.datacenter.dal.dto.AgentIdAndNameDTO;
import com.brivitra.datacenter.dal.dto.AgentListReceivedDTO;
import com.brivitra.datacenter.dal.dto.AgentListRefundDTO;
import com.brivitra.datacenter.dal.dto.MerchantCommissionSettlementListDTO;
import com.brivitra.datacenter.dal.dto.MerchantInfoListDTO;
import com.brivitra.datacenter.dto.AgentCommissionDTO;
import com.brivitra.datacenter.dto.AgentCommissionEarnAndDividedGroupDTO;
import com.brivitra.datacenter.dto.AgentCommissionListDTO;
import com.brivitra.datacenter.dto.CommissionGroupDTO;
import com.brivitra.datacenter.dto.MerchantCommissionDTO;
import com.brivitra.datacenter.dto.MerchantCommissionListDTO;
import com.brivitra.datacenter.dto.MerchantCommissionListQueryDTO;
import com.brivitra.datacenter.dto.MerchantTempListDTO;
import com.brivitra.datacenter.exception.TimeException;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.pay.constant.BillOrderTypeEnum;
import com.brivitra.pay.constant.OrderBillStatusEnum;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.CSVUtils;
import com.cloopen.rest.sdk.utils.DateUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Holds no per-request state of its own beyond the two injected mappers. Every method reads the
 * login data bound to the calling thread, so the methods depend on StaffThreadLocalUtils having
 * been filled for that thread before they run.
 */
@Service
public class CommissionServiceImpl implements CommissionService {

    private  static final Logger log = LoggerFactory.getLogger(CommissionServiceImpl.class);
    /**
     * Used only to URL-encode and decode download file names. The CSV body itself goes through an
     * OutputStreamWriter created with GBK.
     */
    private final String CHARSET = "UTF-8";
    /**
     * Serves the agent-level queries: the grouped totals behind agentCommission and the per-agent
     * rows behind agentCommissionList and agentCommissionDownload.
     */
    @Autowired
    private AgentCommissionSettlementDalMapper agentCommissionSettlementDalMapper;
    /**
     * Serves the merchant-level queries used by getSettleTotal, getMerchantCommissionList,
     * download and getBillDate.
     */
    @Autowired
    private CommissionSettlementDalMapper commissionSettlementDalMapper;

    /**
     * Builds grouped totals for an ISV or agent caller. Received and refunded amounts come back
     * from the helpers already padded to keys "0" and "1". Commission earnings and divided shares
     * are computed here, per key, as the received sum minus the refunded sum.
     */
    @Override
    public AgentCommissionDTO agentCommission(BaseAgentCommissionCondition condition) {
        AgentCommissionDTO dto = new AgentCommissionDTO();
        //校验时间参数
        verifyTime(condition.getStartTime(), condition.getEndTime());
        //处理权限
        transCondition(condition);
        condition.setStartTime(condition.getStartTime());
        condition.setEndTime(condition.getEndTime());
        // Both bill statuses are set on the shared condition before the helpers run. Each helper
        // below receives this same object, reapplies the scope through transCondition and adds its
        // own payType, refundType or status. Those added values stay set for every helper that
        // runs after it.
        condition.setNormalStatus(OrderBillStatusEnum.NORMAL.value);
        condition.setExceptionStatus(OrderBillStatusEnum.EXCEPTION.value);
        //收入金额（群）
        dto.setRealReceivedAmountGroup(getRealReceivedAmountGroup(condition));
        //退款金额
        dto.setRealRefundAmountGroup(getRealRefundAmountGroup(condition));
        //收入里的佣金收入和佣金分成
        List<AgentCommissionEarnAndDividedGroupDTO> receivedList = getCommissionReceivedGroup(condition);
        //退款里的佣金收入和佣金分成
        List<AgentCommissionEarnAndDividedGroupDTO> refundList = getCommissionRefundGroup(condition);
        //计算后的佣金收入和佣金分成
        List<CommissionGroupDTO> commissionEarnsList = new ArrayList<>();
        List<CommissionGroupDTO> commissionDividedList = new ArrayList<>();
        // An entry is produced only for a key found in both lists, because pairs are matched
        // inside the nested loop. Both lists were padded by decideEarnAndDividedDTO, so keys "0"
        // and "1" are always matched. A key present on one side only gives no entry in either
        // result list.
        if (!CollectionUtils.isEmpty(receivedList)) {
            receivedList.forEach(receivedDto -> {
                if (!CollectionUtils.isEmpty(refundList)) {
                    refundList.forEach(refundDto -> {
                        if (receivedDto.getKey().equals(refundDto.getKey())) {
                            // New result objects are created per matched key, so the rows returned
                            // by the helpers are not modified.
                            CommissionGroupDTO earns = new CommissionGroupDTO();
                            earns.setKey(receivedDto.getKey());
                            CommissionGroupDTO divideds = new CommissionGroupDTO();
                            divideds.setKey(receivedDto.getKey());
                            //佣金收入
                            BigDecimal earn = new BigDecimal(receivedDto.getEarnSum()).subtract(new BigDecimal(refundDto.getEarnSum()));
                            earns.setSum(String.valueOf(earn));
                            //佣金分成
                            BigDecimal divided = new BigDecimal(receivedDto.getDividedSum()).subtract(new BigDecimal(refundDto.getDividedSum()));
                            divideds.setSum(String.valueOf(divided));
                            // Earnings and divided entries are added together, so both result
                            // lists have the same length and follow the key order of receivedList.
                            commissionEarnsList.add(earns);
                            commissionDividedList.add(divideds);
                        }
                    });
                }
            });
        }
        dto.setCommissionEarningsGroup(commissionEarnsList);
        dto.setCommissionDividedGroup(commissionDividedList);
        return dto;
    }

    /**
     * Lists the agents under an ISV caller, or the sub-agents under an agent caller, with their
     * commission figures. The total comes from a separate count query. The rows come from
     * searchAgentIdAndName and are merged with received and refund rows in getListDTO.
     */
    @Override
    public AgentCommissionListDTO agentCommissionList(AgentCommissionListCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        AgentCommissionListDTO dto = new AgentCommissionListDTO();
        // A caller at any other system level gets null rather than an empty result. This check
        // runs before verifyTime, so such callers return before their dates are checked.
        if (!SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel()) && !SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            return null;
        }
        //校验时间参数
        verifyTime(condition.getStartTime(), condition.getEndTime());
        //处理权限问题
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setIsvId(loginStaffDTO.getIsvId());
            condition.setSystemLevel(SystemLevelEnum.AGENT.value);
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setSystemLevel(SystemLevelEnum.SUB_AGENT.value);
            if (MageViewRangeEnum.SELF_SUB.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            } else {
                condition.setAgentId(loginStaffDTO.getAgentId());
            }
        }
        // These five filters are set before both the count and the row query, so both calls
        // receive an identical condition.
        condition.setNormalStatus(OrderBillStatusEnum.NORMAL.value);
        condition.setExceptionStatus(OrderBillStatusEnum.EXCEPTION.value);
        condition.setPayType(BillOrderTypeEnum.PAY.name);
        condition.setRefundType(BillOrderTypeEnum.REFUND.name);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        //数据id和name
        int total = agentCommissionSettlementDalMapper.countAgentIdAndName(condition);
        List<AgentIdAndNameDTO> agentList = agentCommissionSettlementDalMapper.searchAgentIdAndName(condition);
        dto.setTotal(total);
        dto.setList(getListDTO(condition, agentList));
        return dto;
    }

    /**
     * Writes the same per-agent or per-sub-agent figures as agentCommissionList into a CSV
     * response. It has no early exit for other system levels. For such callers the condition is
     * left unscoped and no rows are fetched, yet the file still gets the title and header lines.
     */
    @Override
    public void agentCommissionDownload(AgentCommissionListCondition condition, HttpServletResponse response) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        //校验时间参数
        verifyTime(condition.getStartTime(), condition.getEndTime());
        //处理权限
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setSystemLevel(SystemLevelEnum.AGENT.value);
            condition.setIsvId(loginStaffDTO.getIsvId());
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setSystemLevel(SystemLevelEnum.SUB_AGENT.value);
            if (MageViewRangeEnum.SELF_SUB.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            } else {
                condition.setAgentId(loginStaffDTO.getAgentId());
            }
        }
        condition.setNormalStatus(OrderBillStatusEnum.NORMAL.value);
        condition.setExceptionStatus(OrderBillStatusEnum.EXCEPTION.value);
        condition.setPayType(BillOrderTypeEnum.PAY.name);
        condition.setRefundType(BillOrderTypeEnum.REFUND.name);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        //数据id和name
        List<AgentCommissionListQueryDTO> dtoList;
        // Uses searchAgentIdAndNameForDownload in place of searchAgentIdAndName, then merges
        // through the same getListDTO. Other levels get an empty row list.
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel()) || SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            List<AgentIdAndNameDTO> agentList = agentCommissionSettlementDalMapper.searchAgentIdAndNameForDownload(condition);
            dtoList = getListDTO(condition, agentList);
        } else {
            dtoList = new ArrayList<>();
        }
        //处理时间格式
        String dateName;
        String format = "yyyy.MM.dd";
        // isSameDay compares calendar days. A range within one day shows a single date in the
        // title, and longer ranges show "start - end". Each date uses yyyy.MM.dd, with the month
        // and day zero-padded.
        if (DateUtils.isSameDay(condition.getStartTime(), condition.getEndTime())) {
            dateName = DateUtil.dateToStr(condition.getStartTime(), format);
        } else {
            dateName = DateUtil.dateToStr(condition.getStartTime(), format) + " - " + DateUtil.dateToStr(condition.getEndTime(), format);
        }
        // The resources are closed in reverse order when the block ends, and closing flushes
        // anything still buffered. The body bytes are encoded as GBK by this writer.
        try (OutputStream out = response.getOutputStream();
             OutputStreamWriter osw = new OutputStreamWriter(out, "GBK");
             BufferedWriter bw = new BufferedWriter(osw)) {
            //列名
            StringBuilder name = new StringBuilder();
            // An ISV gets one title, and every other level gets the channel-agent variant. The
            // title serves both as the first CSV line and, once URL-encoded, as the download file
            // name.
            name.append(SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel()) ? "佣金数据" : "佣金数据-渠道商").append(" (").append(dateName).append(")");
            // URL-encoding with UTF-8 turns the non-ASCII title into percent escapes so it fits in
            // the header. URLEncoder also turns the space before "(" into "+".
            String fileName = URLEncoder.encode(name.toString(), CHARSET);
            response.setHeader("Content-Type", "application/force-download");
            // The format string puts the closing quote before ".csv", so the header reads
            // filename="<encoded name>".csv.
            response.setHeader("Content-disposition", String.format("attachment; filename=\"%s\".csv", fileName));
            response.setContentType("application/csv;charset=utf-8");
            // ISV rows read agentName and agent rows read subAgentName, matching the field where
            // getListDTO stores the name for each level.
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                bw.append(name.toString()).append("\r");
                bw.append("运营商名称").append(",").append("交易笔数").append(",").append("收入金额（元）").append(",").append("佣金收入（元）").append(",").append("佣金分成（元）").append(",").append("状态").append("\r");
                for (AgentCommissionListQueryDTO dto : dtoList) {
                    // Each row holds the name through CSVUtils.csvCell, the net count, the net
                    // amount, the commission earnings and the divided share, then the status. Each
                    // numeric cell is wrapped in tab characters, and rows end with "\r". The count
                    // is receivedTotal minus refundTotal, so 10 received and 2 refunded gives 8.
                    // isDisabled NO and YES get their labels, and any other value leaves the
                    // status empty.
                    bw.append(CSVUtils.csvCell(dto.getAgentName())).append(",").append("\t").
                            append(String.valueOf(dto.getReceivedTotal() - dto.getRefundTotal())).append("\t").append(",").append("\t").
                            append(String.valueOf(dto.getRealReceivedAmount().subtract(dto.getRealRefundAmount()))).append("\t").append(",")
                            .append("\t").append(String.valueOf(dto.getCommissionEarnings())).append("\t").append(",").append("\t").append(String.valueOf(dto.getCommissionDivided())).append("\t").append(",")
                            .append(IsDisabledEnum.NO.value.equals(dto.getIsDisabled()) ? "正常" : (IsDisabledEnum.YES.value.equals(dto.getIsDisabled()) ? "禁用" : "")).append("\r");
                }
            } else {
                // Same layout as the ISV branch. Only the title line and the first column heading
                // differ.
                bw.append(name.toString()).append("\r");
                bw.append("渠道商名称").append(",").append("交易笔数").append(",").append("收入金额（元）").append(",").append("佣金收入（元）").append(",").append("佣金分成（元）").append(",").append("状态").append("\r");
                for (AgentCommissionListQueryDTO dto : dtoList) {
                    bw.append(CSVUtils.csvCell(dto.getSubAgentName())).append(",").append("\t").
                            append(String.valueOf(dto.getReceivedTotal() - dto.getRefundTotal())).append("\t").append(",").append("\t").
                            append(String.valueOf(dto.getRealReceivedAmount().subtract(dto.getRealRefundAmount()))).append("\t").append(",")
                            .append("\t").append(String.valueOf(dto.getCommissionEarnings())).append("\t").append(",").append("\t").append(String.valueOf(dto.getCommissionDivided())).append("\t").append(",")
                            .append(IsDisabledEnum.NO.value.equals(dto.getIsDisabled()) ? "正常" : (IsDisabledEnum.YES.value.equals(dto.getIsDisabled()) ? "禁用" : "")).append("\r");
                }
            }
            osw.flush();
            bw.flush();
            out.flush();
        } catch (IOException e) {
            // An IOException is logged and not rethrown, so the caller sees no error and the
            // client may receive a partial file.
            log.error("context:{}",e);
        }
    }

    /**
     * 获取佣金总额
     *
     * @param command 查询参数
     * @return 佣金总额
     */
    @Override
    public MerchantCommissionDTO getSettleTotal(MerchantCommissionCommand command) {
        //检验请求参数
        verifyTime(command.getStartTime(), command.getEndTime());
        // Returns received amounts, refunded amounts and net commission earnings, grouped by key,
        // for an agent or sub-agent. Only the COMPANY and SELF view ranges are handled. For any
        // other level or range, the two amount groups are never set. The earnings group then
        // becomes keys "0" and "1" at "0.00": subtracte of two empty lists returns an empty list,
        // which decideCommissionDTO pads.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum viewRangeEnum = StaffThreadLocalUtils.getViewRange();
        MerchantCommissionDTO merchantCommissionDTO = new MerchantCommissionDTO();
        //初始化查询条件
        BaseMerchantCommissionCondition condition = new BaseMerchantCommissionCondition();
        // The command is copied into a fresh condition first, and the scope ids are written after
        // the copy. The ids set below are therefore what the queries receive for those fields.
        BeanUtils.copyProperties(command, condition);
        //用户佣金数据分组
        List<CommissionGroupDTO> commissionIncomeEarningsGroup = new ArrayList<>();
        List<CommissionGroupDTO> commissionRefundEarningsGroup = new ArrayList<>();
        // Agents are scoped by agentId and sub-agents by subAgentId. Both levels share the amount
        // queries (Senior for COMPANY, Ordinary for SELF), while the earnings queries are
        // level-specific.
        if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            //管理员公司
            if (MageViewRangeEnum.COMPANY.value.equals(viewRangeEnum.value)) {
                condition.setAgentId(loginStaffDTO.getAgentId());
                // The type must be PAY for the received queries and is switched to REFUND just
                // before the refund queries. Moving a query across that setter would make it read
                // the other type.
                condition.setType(BillOrderTypeEnum.PAY.name);
                //获取收款金额
                List<CommissionGroupDTO> receivedAmountGroup = commissionSettlementDalMapper.getSeniorRealReceivedAmountGroup(condition);
                merchantCommissionDTO.setRealReceivedAmountGroup(decideCommissionDTO(receivedAmountGroup));
                //获取佣金收入
                commissionIncomeEarningsGroup = commissionSettlementDalMapper.getAgentSeniorInCommissionEarningsGroup(condition);
                //获取佣金退款金额
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<CommissionGroupDTO> refundAmountGroup = commissionSettlementDalMapper.getSeniorRealRefundAmountGroup(condition);
                merchantCommissionDTO.setRealRefundAmountGroup(decideCommissionDTO(refundAmountGroup));
                //获取佣金退款分成
                commissionRefundEarningsGroup = commissionSettlementDalMapper.getAgentSeniorOutCommissionEarningsGroup(condition);
                //普通员工
            } else if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                // The SELF range adds the staff id to the level id, narrowing the same kinds of
                // queries to one staff member.
                condition.setStaffId(loginStaffDTO.getStaffId());
                condition.setAgentId(loginStaffDTO.getAgentId());
                condition.setType(BillOrderTypeEnum.PAY.name);
                //获取收款金额
                List<CommissionGroupDTO> receivedAmountGroup = commissionSettlementDalMapper.getOrdinaryRealReceivedAmountGroup(condition);
                merchantCommissionDTO.setRealReceivedAmountGroup(decideCommissionDTO(receivedAmountGroup));
                //获取佣金收入
                commissionIncomeEarningsGroup = commissionSettlementDalMapper.getAgentOrdinaryInCommissionEarningsGroup(condition);
                //获取佣金退款金额
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<CommissionGroupDTO> refundAmountGroup = commissionSettlementDalMapper.getOrdinaryRealRefundAmountGroup(condition);
                merchantCommissionDTO.setRealRefundAmountGroup(decideCommissionDTO(refundAmountGroup));
                //获取佣金退款分成
                commissionRefundEarningsGroup = commissionSettlementDalMapper.getAgentOrdinaryOutCommissionEarningsGroup(condition);
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            //管理员公司
            if (MageViewRangeEnum.COMPANY.value.equals(viewRangeEnum.value)) {
                // Sub-agent version of the branch above. subAgentId replaces agentId, and the
                // earnings queries are the SubAgent variants.
                condition.setSubAgentId(loginStaffDTO.getSubAgentId());
                condition.setType(BillOrderTypeEnum.PAY.name);
                //获取收款金额
                List<CommissionGroupDTO> receivedAmountGroup = commissionSettlementDalMapper.getSeniorRealReceivedAmountGroup(condition);
                merchantCommissionDTO.setRealReceivedAmountGroup(decideCommissionDTO(receivedAmountGroup));
                //获取佣金收入
                commissionIncomeEarningsGroup = commissionSettlementDalMapper.getSubAgentSeniorInCommissionEarningsGroup(condition);
                //获取佣金退款金额
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<CommissionGroupDTO> refundAmountGroup = commissionSettlementDalMapper.getSeniorRealRefundAmountGroup(condition);
                merchantCommissionDTO.setRealRefundAmountGroup(decideCommissionDTO(refundAmountGroup));
                //获取佣金退款分成
                commissionRefundEarningsGroup = commissionSettlementDalMapper.getSubAgentSeniorOutCommissionEarningsGroup(condition);
                //普通员工
            } else if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
                condition.setSubAgentId(loginStaffDTO.getSubAgentId());
                condition.setType(BillOrderTypeEnum.PAY.name);
                //获取收款金额
                List<CommissionGroupDTO> receivedAmountGroup = commissionSettlementDalMapper.getOrdinaryRealReceivedAmountGroup(condition);
                merchantCommissionDTO.setRealReceivedAmountGroup(decideCommissionDTO(receivedAmountGroup));
                //获取佣金收入
                commissionIncomeEarningsGroup = commissionSettlementDalMapper.getSubAgentOrdinaryInCommissionEarningsGroup(condition);
                //获取佣金退款金额
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<CommissionGroupDTO> refundAmountGroup = commissionSettlementDalMapper.getOrdinaryRealRefundAmountGroup(condition);
                merchantCommissionDTO.setRealRefundAmountGroup(decideCommissionDTO(refundAmountGroup));
                //获取佣金退款分成
                commissionRefundEarningsGroup = commissionSettlementDalMapper.getSubAgentOrdinaryOutCommissionEarningsGroup(condition);
            }
        }
        //佣金收入减去佣金退款分成
        merchantCommissionDTO.setCommissionEarningsGroup(decideCommissionDTO(subtracte(commissionIncomeEarningsGroup, commissionRefundEarningsGroup)));
        return merchantCommissionDTO;
    }

    /**
     * 用于处理佣金收入和佣金退款分成
     *
     * @param incomes 分成收入
     * @param refunds 退款分成
     * @return 减去所得收入
     */
    private List<CommissionGroupDTO> subtracte(List<CommissionGroupDTO> incomes, List<CommissionGroupDTO> refunds) {
        // Matches income and refund sums by key. Each key present on both sides gets income minus
        // refund, a key with refunds only gets the negated refund, and a key with income only
        // keeps its income. The loop walks the longer list (incomes on a tie) and scans the other
        // for a match. A key that occurs more than once in the scanned list keeps its last match.
        // Sums are strings parsed by new BigDecimal, so each must be numeric.
        List<CommissionGroupDTO> commissionGroupDTOS = new ArrayList<>();
        if (!CollectionUtils.isEmpty(incomes) && !CollectionUtils.isEmpty(refunds)) {
            // Example: incomes {0: 10.00, 1: 5.00} and refunds {1: 2.00} take this branch. Key 0
            // finds no refund and keeps 10.00, and key 1 gives 5.00 - 2.00 = 3.00.
            if (incomes.size() >= refunds.size()) {
                incomes.forEach(income -> {
                    CommissionGroupDTO commissionGroupDTO = new CommissionGroupDTO();
                    for (int i = 0; i < refunds.size(); i++) {
                        if (refunds.get(i).getKey().equals(income.getKey())) {
                            BigDecimal digitalOne = new BigDecimal(income.getSum());
                            BigDecimal digitalTwo = new BigDecimal(refunds.get(i).getSum());
                            BigDecimal result = digitalOne.subtract(digitalTwo);
                            commissionGroupDTO.setKey(income.getKey());
                            commissionGroupDTO.setSum(result.toString());
                        }
                    }
                    // A key and sum that are both still null mean no refund matched, so the income
                    // sum and key are copied unchanged.
                    if (!ObjectUtils.notEqual(commissionGroupDTO.getKey(), null) && !ObjectUtils.notEqual(commissionGroupDTO.getSum(), null)) {
                        commissionGroupDTO.setSum(income.getSum());
                        commissionGroupDTO.setKey(income.getKey());
                    }
                    commissionGroupDTOS.add(commissionGroupDTO);
                });
            } else if (incomes.size() < refunds.size()) {
                refunds.forEach(refund -> {
                    CommissionGroupDTO commissionGroupDTO = new CommissionGroupDTO();
                    for (int i = 0; i < incomes.size(); i++) {
                        if (incomes.get(i).getKey().equals(refund.getKey())) {
                            BigDecimal digitalOne = new BigDecimal(refund.getSum());
                            BigDecimal digitalTwo = new BigDecimal(incomes.get(i).getSum());
                            BigDecimal result = digitalTwo.subtract(digitalOne);
                            commissionGroupDTO.setKey(refund.getKey());
                            commissionGroupDTO.setSum(result.toString());
                        }
                    }
                    // No income matched this refund, so the refund is negated by subtracting it
                    // from zero.
                    if (!ObjectUtils.notEqual(commissionGroupDTO.getKey(), null) && !ObjectUtils.notEqual(commissionGroupDTO.getSum(), null)) {
                        BigDecimal digitalOne = new BigDecimal(refund.getSum());
                        BigDecimal digitalTwo = new BigDecimal("0");
                        BigDecimal result = digitalTwo.subtract(digitalOne);
                        commissionGroupDTO.setKey(refund.getKey());
                        commissionGroupDTO.setSum(result.toString());
                    }
                    commissionGroupDTOS.add(commissionGroupDTO);
                });
            }
        } else if (!CollectionUtils.isEmpty(incomes) && CollectionUtils.isEmpty(refunds)) {
            // With no refunds, each income is copied into a new object unchanged.
            incomes.forEach(income -> {
                CommissionGroupDTO commissionGroupDTO = new CommissionGroupDTO();
                commissionGroupDTO.setSum(income.getSum());
                commissionGroupDTO.setKey(income.getKey());
                commissionGroupDTOS.add(commissionGroupDTO);
            });
        } else if (CollectionUtils.isEmpty(incomes) && !CollectionUtils.isEmpty(refunds)) {
            // With no incomes, every refund becomes its negative, so 4.00 becomes -4.00.
            refunds.forEach(refund -> {
                CommissionGroupDTO commissionGroupDTO = new CommissionGroupDTO();
                BigDecimal digitalOne = new BigDecimal(refund.getSum());
                BigDecimal digitalTwo = new BigDecimal("0");
                BigDecimal result = digitalTwo.subtract(digitalOne);
                commissionGroupDTO.setKey(refund.getKey());
                commissionGroupDTO.setSum(result.toString());
                commissionGroupDTOS.add(commissionGroupDTO);
            });
        }
        // Keys on one side only, which the loop over the longer list skips: income as it is, refund negated.
        List<String> keys = commissionGroupDTOS.stream().map(CommissionGroupDTO::getKey).collect(Collectors.toList());
        incomes.stream().filter(income -> !keys.contains(income.getKey())).forEach(commissionGroupDTOS::add);
        refunds.stream().filter(refund -> !keys.contains(refund.getKey())).forEach(refund -> {
            CommissionGroupDTO commissionGroupDTO = new CommissionGroupDTO();
            commissionGroupDTO.setKey(refund.getKey());
            commissionGroupDTO.setSum(new BigDecimal(refund.getSum()).negate().toString());
            commissionGroupDTOS.add(commissionGroupDTO);
        });
        return commissionGroupDTOS;
    }

    /**
     * 商户佣金列表
     *
     * @param command 查询参数
     * @return 商户佣金列表
     */
    @Override
    public MerchantCommissionListQueryDTO getMerchantCommissionList(MerchantCommissionCommand command) {
        //检验请求参数
        verifyTime(command.getStartTime(), command.getEndTime());
        // Builds one list of merchant rows with their commission figures for an agent or
        // sub-agent. It also returns a total counted from the unpaged merchant query.
        MerchantCommissionListQueryDTO merchantCommissionListQueryDTO = new MerchantCommissionListQueryDTO();
        //获取用户信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum viewRangeEnum = StaffThreadLocalUtils.getViewRange();
        List<MerchantCommissionListDTO> merchantCommissionListDTOS = new ArrayList<>();
        //创建查询条件
        BaseMerchantCommissionCondition condition = new BaseMerchantCommissionCondition();
        //处理用户查询范围
        condition = range(loginStaffDTO, viewRangeEnum, condition);
        // copyProperties runs after range has set the scope. For any property name that both types
        // share, the command's value, null included, replaces what range set, and every query
        // below reads the result.
        BeanUtils.copyProperties(command, condition);
        // Merchant rows come from this query. Income and refund figures are attached only to
        // merchants it returns.
        List<MerchantInfoListDTO> merchantInfoListDTOS = commissionSettlementDalMapper.getMerchantInfoList(condition);
        //获取商户的实际数量(不分页)
        List<MerchantInfoListDTO> merchantNoPageInfoListDTOS = commissionSettlementDalMapper.getMerchantInfoNoPageList(condition);
        // The type is PAY for the income list and REFUND for the refund list. For levels other
        // than AGENT and SUB_AGENT, neither list is fetched and the list stays empty, while total
        // still counts the unpaged query.
        if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            //获取商户下佣金收入列表
            condition.setType(BillOrderTypeEnum.PAY.name);
            List<MerchantCommissionSettlementListDTO> incomeCommission = commissionSettlementDalMapper.getAgentInMerchantCommissionList(condition);
            //获取商户下佣金退款列表
            condition.setType(BillOrderTypeEnum.REFUND.name);
            List<MerchantCommissionSettlementListDTO> refundCommission = commissionSettlementDalMapper.getAgentOutMerchantCommissionList(condition);
            //处理收入与佣金收入
            merchantCommissionListDTOS = mergePayAndRefund(merchantInfoListDTOS, incomeCommission, refundCommission);
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            //获取商户下佣金收入列表
            condition.setType(BillOrderTypeEnum.PAY.name);
            List<MerchantCommissionSettlementListDTO> incomeCommission = commissionSettlementDalMapper.getSubAgentInMerchantCommissionList(condition);
            //获取商户下佣金退款列表
            condition.setType(BillOrderTypeEnum.REFUND.name);
            List<MerchantCommissionSettlementListDTO> refundCommission = commissionSettlementDalMapper.getSubAgentOutMerchantCommissionList(condition);
            //处理收入与佣金收入
            merchantCommissionListDTOS = mergePayAndRefund(merchantInfoListDTOS, incomeCommission, refundCommission);
        }
        // total is the size of the unpaged merchant list, not the number of rows placed in list.
        merchantCommissionListQueryDTO.setTotal(merchantNoPageInfoListDTOS.size());
        merchantCommissionListQueryDTO.setList(merchantCommissionListDTOS);
        return merchantCommissionListQueryDTO;
    }

    /**
     * 佣金数据下载
     *
     * @param command  查询参数
     * @param response 响应
     */
    @Override
    public void download(DownloadCommand command, HttpServletResponse response) {
        //检验时间参数
        verifyTime(command.getStartTime(), command.getEndTime());
        // Streams a CSV of every in-scope merchant from the unpaged query, with net count, net
        // amount and commission earnings. The scope, type switches and merge match
        // getMerchantCommissionList.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum viewRangeEnum = StaffThreadLocalUtils.getViewRange();
        List<MerchantCommissionListDTO> merchantCommissionListDTOS = new ArrayList<>();
        //创建查询条件
        BaseMerchantCommissionCondition condition = new BaseMerchantCommissionCondition();
        //处理用户查询范围
        condition = range(loginStaffDTO, viewRangeEnum, condition);
        // As in getMerchantCommissionList, the command is copied after range, so shared property
        // names take the command's values.
        BeanUtils.copyProperties(command, condition);
        List<MerchantInfoListDTO> merchantInfoListDTOS = commissionSettlementDalMapper.getMerchantInfoNoPageList(condition);
        try (OutputStream out = response.getOutputStream();
             OutputStreamWriter osw = new OutputStreamWriter(out, "GBK");
             BufferedWriter bw = new BufferedWriter(osw)) {
            // dealTime builds the date text. The URL-encoded name goes into the header, and
            // URLDecoder recovers the plain title for the first CSV line.
            String fileName = "佣金数据(" + dealTime(command.getStartTime(), command.getEndTime()) + ")";
            fileName = URLEncoder.encode(fileName, CHARSET);
            response.setHeader("Content-Type", "application/force-download");
            response.setHeader("Content-disposition", String.format("attachment; filename=\"%s\".csv", fileName));
            response.setContentType("application/csv;charset=utf-8");
            // Agents get a different first-line title, while the header keeps the generic file
            // name set above. That new title was never encoded, so decoding returns it unchanged
            // as long as it holds no "+" or "%". Callers at other levels get no title line.
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                fileName = "佣金数据-自营商户(" + dealTime(command.getStartTime(), command.getEndTime()) + ")";
                bw.append(URLDecoder.decode(fileName, CHARSET)).append("\r");
            } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                bw.append(URLDecoder.decode(fileName, CHARSET)).append("\r");
            }
            // The column header is written for every level, even when no rows follow.
            bw.append("商户名称").append(",").append("商户帐号").append(",").append("交易笔数").append(",").append("收入金额(元)").append(",").append("佣金收入（元）").append(",").append("状态").append("\r");
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                //获取商户下佣金收入列表
                condition.setType(BillOrderTypeEnum.PAY.name);
                List<MerchantCommissionSettlementListDTO> incomeCommission = commissionSettlementDalMapper.getAgentInMerchantCommissionList(condition);
                //获取商户下佣金退款列表
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<MerchantCommissionSettlementListDTO> refundCommission = commissionSettlementDalMapper.getAgentOutMerchantCommissionList(condition);
                //处理收入与佣金收入
                merchantCommissionListDTOS = mergePayAndRefund(merchantInfoListDTOS, incomeCommission, refundCommission);
            } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                //获取商户下佣金收入列表
                condition.setType(BillOrderTypeEnum.PAY.name);
                List<MerchantCommissionSettlementListDTO> incomeCommission = commissionSettlementDalMapper.getSubAgentInMerchantCommissionList(condition);
                //获取商户下佣金退款列表
                condition.setType(BillOrderTypeEnum.REFUND.name);
                List<MerchantCommissionSettlementListDTO> refundCommission = commissionSettlementDalMapper.getSubAgentOutMerchantCommissionList(condition);
                //处理收入与佣金收入
                merchantCommissionListDTOS = mergePayAndRefund(merchantInfoListDTOS, incomeCommission, refundCommission);
            }
            // Flushing happens only when there are rows. Closing the resources at the end of the
            // try block still sends the title and header for an empty result.
            if (merchantCommissionListDTOS.size() > 0) {
                for (MerchantCommissionListDTO merchantCommissionListDTO : merchantCommissionListDTOS) {
                    // The account is written empty when blank. The count is receivedTotal minus
                    // refundTotal, and the amount is realReceivedAmount minus realRefundAmount.
                    // Any isDisabled other than NO, null included, prints the disabled label.
                    // Zeros filled in by mergePayAndRefund have scale 0, so they print as "0".
                    bw.append(CSVUtils.csvCell(merchantCommissionListDTO.getMerchantName())).append(",").
                            append(StringUtils.isEmpty(merchantCommissionListDTO.getMerchantAccount()) ? "" : merchantCommissionListDTO.getMerchantAccount()).append(",").
                            append(String.valueOf(merchantCommissionListDTO.getReceivedTotal() - merchantCommissionListDTO.getRefundTotal())).append(",").
                            append(merchantCommissionListDTO.getRealReceivedAmount().subtract(merchantCommissionListDTO.getRealRefundAmount()).toString()).append(",").
                            append(merchantCommissionListDTO.getCommissionEarnings().toString()).append(",").
                            append(IsDisabledEnum.NO.value.equals(merchantCommissionListDTO.getIsDisabled()) ? "正常" : "禁用").append("\r");
                }
                osw.flush();
                bw.flush();
                out.flush();
            }


        } catch (IOException e) {
            // The IOException is logged and swallowed, so the client may receive a truncated file
            // with no error reported.
            log.error("context:{}",e);
        }

    }

    /**
     * 获取账单日期
     *
     * @return 账单日期，格式yyyy-MM-dd，无则为null
     */
    @Override
    public String getBillDate() {
        // Returns the date the mapper gives for the current time, formatted as yyyy-MM-dd, or null
        // when the mapper returns none. A new SimpleDateFormat per call means no formatter
        // instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        //解析账单日期所对应的时间
        Date billDate = commissionSettlementDalMapper.getReceiveDay(new Date());
        String date = null;
        if (billDate != null) {
            date = format.format(billDate);
        }
        return date;
    }

    /**
     * 处理用户查询范围
     *
     * @param loginStaffDTO  : 登陆信息
     * @param viewRangeEnum: 查看范围
     * @param condition      查询条件
     * @return 最终查询条件
     */
    private BaseMerchantCommissionCondition range(LoginStaffDTO loginStaffDTO, MageViewRangeEnum viewRangeEnum, BaseMerchantCommissionCondition condition) {
        // Writes the scope ids onto the given condition and returns that same object. Agents get
        // agentId and sub-agents get subAgentId, each plus staffId when the view range is SELF.
        // Other levels leave the condition unscoped.
        if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setAgentId(loginStaffDTO.getAgentId());
            if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setSubAgentId(loginStaffDTO.getSubAgentId());
            if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }
        return condition;
    }

    /**
     * 格式化展示时间段
     *
     * @param startDate : 起始时间
     * @param endDate   : 截至时间
     * @return 展示时间
     */
    private String dealTime(Date startDate, Date endDate) {
        String time = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy.M.d");
        // Date.equals compares to the millisecond, so two different times on the same day still
        // produce the "start-end" form. The yyyy.M.d pattern drops leading zeros, so month 3 day 9
        // prints as 3.9.
        if (startDate.equals(endDate)) {
            time = format.format(startDate);
        } else {
            time = format.format(startDate) + "-" + format.format(endDate);
        }
        return time;
    }

    /**
     * 商户佣金的收入和退款合并
     *
     * @param merchantInfoListDTOS 商户信息
     * @param incomes              收入
     * @param refunds              退款
     * @return 输出收入合并退款的列表
     */
    private List<MerchantCommissionListDTO> mergePayAndRefund(List<MerchantInfoListDTO> merchantInfoListDTOS,
                                                              List<MerchantCommissionSettlementListDTO> incomes,
                                                              List<MerchantCommissionSettlementListDTO> refunds) {
        // Produces one output row per entry of merchantInfoListDTOS, in that order. Each row
        // copies the merchant fields and fills counts and amounts from the income and refund rows
        // with a matching merchantId. Income and refund rows for merchants outside that list do
        // not appear. An empty merchant list gives an empty result.
        List<MerchantCommissionListDTO> merchantCommissionListDTOS = new ArrayList<>();
        List<MerchantTempListDTO> merchantTempListDTOS = new ArrayList<>();
        if (!CollectionUtils.isEmpty(merchantInfoListDTOS)) {
            // When both sides have rows, incomes and refunds are first folded into temporary
            // per-merchant entries, which are then matched onto the merchant list. Example: income
            // commission 8.00 with refund commission 3.00 gives 5.00.
            if (!CollectionUtils.isEmpty(incomes) && !CollectionUtils.isEmpty(refunds)) {
                //所有商户id
                List<Long> merchantIds = merchantInfoListDTOS.stream()
                        .map(MerchantInfoListDTO::getMerchantId).collect(Collectors.toList());
                //收入商户id
                List<Long> incomeIds = incomes.stream().map(MerchantCommissionSettlementListDTO::getMerchantId).collect(Collectors.toList());
                //退款商户id
                List<Long> refundIds = refunds.stream().map(MerchantCommissionSettlementListDTO::getMerchantId).collect(Collectors.toList());
                // indexOf finds the first row with that id. If a merchant id repeats in incomes,
                // each repeat reads the first row and adds another temp entry with the same
                // values.
                incomeIds.forEach(incomeId -> {
                    MerchantTempListDTO merchantTempListDTO = new MerchantTempListDTO();
                    MerchantCommissionSettlementListDTO merchantCommissionSettlementListDTO = incomes.get(incomeIds.indexOf(incomeId));
                    merchantTempListDTO.setMerchantId(incomeId);
                    merchantTempListDTO.setPayTotal(merchantCommissionSettlementListDTO.getTotal());
                    merchantTempListDTO.setRealPayAmount(merchantCommissionSettlementListDTO.getRealAmount());
                    // A merchant with no refund gets a refund count of 0 and a refund amount of 0,
                    // and keeps its full income commission.
                    if (refundIds.contains(incomeId)) {
                        MerchantCommissionSettlementListDTO refundSettlementListDTO = refunds.get(refundIds.indexOf(incomeId));
                        merchantTempListDTO.setCommissionAmount(merchantCommissionSettlementListDTO.getCommissionAmount()
                                .subtract(refundSettlementListDTO.getCommissionAmount()));
                        merchantTempListDTO.setRefundTotal(refundSettlementListDTO.getTotal());
                        merchantTempListDTO.setRealRefundAmount(refundSettlementListDTO.getRealAmount());
                    } else {
                        merchantTempListDTO.setCommissionAmount(merchantCommissionSettlementListDTO.getCommissionAmount());
                        merchantTempListDTO.setRefundTotal(0);
                        merchantTempListDTO.setRealRefundAmount(new BigDecimal("0"));
                    }
                    merchantTempListDTOS.add(merchantTempListDTO);
                });
                // Merchants with refunds and no income in the range keep their refunds.
                refundIds.stream().filter(refundId -> !incomeIds.contains(refundId)).forEach(refundId -> {
                    MerchantCommissionSettlementListDTO refundSettlementListDTO = refunds.get(refundIds.indexOf(refundId));
                    MerchantTempListDTO merchantTempListDTO = new MerchantTempListDTO();
                    merchantTempListDTO.setMerchantId(refundId);
                    merchantTempListDTO.setRealPayAmount(new BigDecimal("0"));
                    // A refund-only merchant's commission is negated, so a refund commission of
                    // 3.00 becomes 0 - 3.00 = -3.00.
                    merchantTempListDTO.setCommissionAmount(new BigDecimal("0").subtract(refundSettlementListDTO.getCommissionAmount()));
                    merchantTempListDTO.setRefundTotal(refundSettlementListDTO.getTotal());
                    merchantTempListDTO.setRealRefundAmount(refundSettlementListDTO.getRealAmount());
                    merchantTempListDTOS.add(merchantTempListDTO);
                });
                // The ids are read from the temp list in insertion order, so an index found in
                // merchantTempIds points at the same entry in merchantTempListDTOS.
                List<Long> merchantTempIds = merchantTempListDTOS.stream().map(MerchantTempListDTO::getMerchantId).collect(Collectors.toList());
                merchantIds.forEach(merchantId -> {
                    MerchantCommissionListDTO merchantCommissionListDTO = new MerchantCommissionListDTO();
                    // Merchant fields are copied by matching property names. The figure fields are
                    // set after the copy, so they replace any same-named values taken from the
                    // merchant row.
                    BeanUtils.copyProperties(merchantInfoListDTOS.get(merchantIds.indexOf(merchantId)), merchantCommissionListDTO);
                    if (merchantTempIds.contains(merchantId)) {
                        MerchantTempListDTO merchantTempListDTO = merchantTempListDTOS.get(merchantTempIds.indexOf(merchantId));
                        merchantCommissionListDTO.setCommissionEarnings(merchantTempListDTO.getCommissionAmount());
                        merchantCommissionListDTO.setRefundTotal(merchantTempListDTO.getRefundTotal());
                        merchantCommissionListDTO.setRealRefundAmount(merchantTempListDTO.getRealRefundAmount());
                        merchantCommissionListDTO.setReceivedTotal(merchantTempListDTO.getPayTotal());
                        merchantCommissionListDTO.setRealReceivedAmount(merchantTempListDTO.getRealPayAmount());
                    } else {
                        // A merchant with no income or refund in the range gets zeros rather than
                        // nulls.
                        merchantCommissionListDTO.setCommissionEarnings(new BigDecimal("0"));
                        merchantCommissionListDTO.setRefundTotal(0);
                        merchantCommissionListDTO.setRealRefundAmount(new BigDecimal("0"));
                        merchantCommissionListDTO.setReceivedTotal(0);
                        merchantCommissionListDTO.setRealReceivedAmount(new BigDecimal("0"));
                    }
                    merchantCommissionListDTOS.add(merchantCommissionListDTO);
                });
            } else if (!CollectionUtils.isEmpty(refunds) && CollectionUtils.isEmpty(incomes)) {
                //所有商户id
                List<Long> merchantIds = merchantInfoListDTOS.stream()
                        .map(MerchantInfoListDTO::getMerchantId).collect(Collectors.toList());
                //退款商户id
                List<Long> refundIds = refunds.stream().map(MerchantCommissionSettlementListDTO::getMerchantId).collect(Collectors.toList());
                // Refunds only: a merchant with a refund shows a negative commission, its refund
                // count and amount, and zero received.
                merchantIds.forEach(merchantId -> {
                    MerchantCommissionListDTO merchantCommissionListDTO = new MerchantCommissionListDTO();
                    BeanUtils.copyProperties(merchantInfoListDTOS.get(merchantIds.indexOf(merchantId)), merchantCommissionListDTO);
                    if (refundIds.contains(merchantId)) {
                        MerchantCommissionSettlementListDTO merchantCommissionSettlementListDTO = refunds.get(refundIds.indexOf(merchantId));
                        merchantCommissionListDTO.setCommissionEarnings(new BigDecimal("0").subtract(merchantCommissionSettlementListDTO.getCommissionAmount()));
                        merchantCommissionListDTO.setRefundTotal(merchantCommissionSettlementListDTO.getTotal());
                        merchantCommissionListDTO.setRealRefundAmount(merchantCommissionSettlementListDTO.getRealAmount());
                        merchantCommissionListDTO.setReceivedTotal(0);
                        merchantCommissionListDTO.setRealReceivedAmount(new BigDecimal("0"));
                    } else {
                        merchantCommissionListDTO.setCommissionEarnings(new BigDecimal("0"));
                        merchantCommissionListDTO.setRefundTotal(0);
                        merchantCommissionListDTO.setRealRefundAmount(new BigDecimal("0"));
                        merchantCommissionListDTO.setReceivedTotal(0);
                        merchantCommissionListDTO.setRealReceivedAmount(new BigDecimal("0"));
                    }
                    merchantCommissionListDTOS.add(merchantCommissionListDTO);
                });
            } else if (!CollectionUtils.isEmpty(incomes) && CollectionUtils.isEmpty(refunds)) {
                //所有商户id
                List<Long> merchantIds = merchantInfoListDTOS.stream()
                        .map(MerchantInfoListDTO::getMerchantId).collect(Collectors.toList());
                //收入商户id
                List<Long> incomeIds = incomes.stream().map(MerchantCommissionSettlementListDTO::getMerchantId).collect(Collectors.toList());
                // Incomes only: the merchant's commission equals its income commission, and the
                // refund fields are zero.
                merchantIds.forEach(merchantId -> {
                    MerchantCommissionListDTO merchantCommissionListDTO = new MerchantCommissionListDTO();
                    BeanUtils.copyProperties(merchantInfoListDTOS.get(merchantIds.indexOf(merchantId)), merchantCommissionListDTO);
                    if (incomeIds.contains(merchantId)) {
                        MerchantCommissionSettlementListDTO merchantCommissionSettlementListDTO = incomes.get(incomeIds.indexOf(merchantId));
                        merchantCommissionListDTO.setCommissionEarnings(merchantCommissionSettlementListDTO.getCommissionAmount());
                        merchantCommissionListDTO.setRefundTotal(0);
                        merchantCommissionListDTO.setRealRefundAmount(new BigDecimal("0"));
                        merchantCommissionListDTO.setReceivedTotal(merchantCommissionSettlementListDTO.getTotal());
                        merchantCommissionListDTO.setRealReceivedAmount(merchantCommissionSettlementListDTO.getRealAmount());
                    } else {
                        merchantCommissionListDTO.setCommissionEarnings(new BigDecimal("0"));
                        merchantCommissionListDTO.setRefundTotal(0);
                        merchantCommissionListDTO.setRealRefundAmount(new BigDecimal("0"));
                        merchantCommissionListDTO.setReceivedTotal(0);
                        merchantCommissionListDTO.setRealReceivedAmount(new BigDecimal("0"));
                    }
                    merchantCommissionListDTOS.add(merchantCommissionListDTO);
                });
            } else {
                // Neither side has rows, so every merchant is listed with all figures at zero.
                merchantInfoListDTOS.forEach(merchantInfoListDTO -> {
                    MerchantCommissionListDTO merchantCommissionListDTO = new MerchantCommissionListDTO();
                    BeanUtils.copyProperties(merchantInfoListDTO, merchantCommissionListDTO);
                    merchantCommissionListDTO.setCommissionEarnings(new BigDecimal("0"));
                    merchantCommissionListDTO.setRefundTotal(0);
                    merchantCommissionListDTO.setRealRefundAmount(new BigDecimal("0"));
                    merchantCommissionListDTO.setReceivedTotal(0);
                    merchantCommissionListDTO.setRealReceivedAmount(new BigDecimal("0"));
                    merchantCommissionListDTOS.add(merchantCommissionListDTO);
                });
            }
        }
        return merchantCommissionListDTOS;
    }

    /**
     * 收入金额（群）
     *
     * @return groupDTO
     */
    private List<CommissionGroupDTO> getRealReceivedAmountGroup(BaseAgentCommissionCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        // The scope is reapplied through transCondition on each call. An ISV uses
        // searchIsvReceived. Other callers also get status AUDIT_SUCCESS and use
        // searchAgentReceived for the COMPANY_SUB range or searchAgentStaffReceived for any other
        // range. payType remains set on the shared condition afterwards.
        transCondition(condition);
        condition.setPayType(BillOrderTypeEnum.PAY.name);
        List<CommissionGroupDTO> dtoList;
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            dtoList = agentCommissionSettlementDalMapper.searchIsvReceived(condition);
        } else {
            condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
            if (MageViewRangeEnum.COMPANY_SUB.value.equals(viewRangeEnum.value)) {
                dtoList = agentCommissionSettlementDalMapper.searchAgentReceived(condition);
            } else {
                dtoList = agentCommissionSettlementDalMapper.searchAgentStaffReceived(condition);
            }
        }
        // The result is padded so keys "0" and "1" are both present, each with at least "0.00".
        return decideCommissionDTO(dtoList);
    }

    /**
     * 退款金额
     *
     * @param condition 查询条件
     * @return 结果集
     */
    private List<CommissionGroupDTO> getRealRefundAmountGroup(BaseAgentCommissionCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        // Same branching as getRealReceivedAmountGroup, but it sets refundType and calls the three
        // refund queries.
        transCondition(condition);
        condition.setRefundType(BillOrderTypeEnum.REFUND.name);
        List<CommissionGroupDTO> dtoList;
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            dtoList = agentCommissionSettlementDalMapper.searchIsvRefund(condition);
        } else {
            condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
            if (MageViewRangeEnum.COMPANY_SUB.value.equals(viewRangeEnum.value)) {
                dtoList = agentCommissionSettlementDalMapper.searchAgentRefund(condition);
            } else {
                dtoList = agentCommissionSettlementDalMapper.searchAgentStaffRefund(condition);
            }
        }
        return decideCommissionDTO(dtoList);
    }

    /**
     * 获取收入中的佣金收入和佣金分成
     */
    private List<AgentCommissionEarnAndDividedGroupDTO> getCommissionReceivedGroup(BaseAgentCommissionCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        // Same branching, returning earnSum and dividedSum per key. Missing keys "0" and "1" are
        // padded with "0.00" for both sums, which agentCommission relies on when it pairs received
        // keys with refund keys.
        transCondition(condition);
        condition.setPayType(BillOrderTypeEnum.PAY.name);
        List<AgentCommissionEarnAndDividedGroupDTO> receivedDtoList;
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            receivedDtoList = agentCommissionSettlementDalMapper.searchIsvReceivedEarningsAndDivided(condition);
        } else {
            condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
            if (MageViewRangeEnum.COMPANY_SUB.value.equals(viewRangeEnum.value)) {
                receivedDtoList = agentCommissionSettlementDalMapper.searchAgentReceivedEarningsAndDivided(condition);
            } else {
                receivedDtoList = agentCommissionSettlementDalMapper.searchAgentStaffReceivedEarningsAndDivided(condition);
            }
        }
        return decideEarnAndDividedDTO(receivedDtoList);
    }

    /**
     * 获取退款中的佣金收入和佣金分成
     */
    private List<AgentCommissionEarnAndDividedGroupDTO> getCommissionRefundGroup(BaseAgentCommissionCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        transCondition(condition);
        condition.setRefundType(BillOrderTypeEnum.REFUND.name);
        // The variable is named receivedDtoList but holds the refund rows returned by the refund
        // queries.
        List<AgentCommissionEarnAndDividedGroupDTO> receivedDtoList;
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            receivedDtoList = agentCommissionSettlementDalMapper.searchIsvRefundEarningsAndDivided(condition);
        } else {
            condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
            if (MageViewRangeEnum.COMPANY_SUB.value.equals(viewRangeEnum.value)) {
                receivedDtoList = agentCommissionSettlementDalMapper.searchAgentRefundEarningsAndDivided(condition);
            } else {
                receivedDtoList = agentCommissionSettlementDalMapper.searchAgentStaffRefundEarningsAndDivided(condition);
            }
        }
        return decideEarnAndDividedDTO(receivedDtoList);
    }


    /**
     * 根据权限处理condition
     *
     * @param condition 查询条件
     * @return 补充后的查询条件
     */
    private BaseAgentCommissionCondition transCondition(BaseAgentCommissionCondition condition) {
        //获取当前用户信息
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //获取权限范围
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        // Scopes the condition in place for the grouped queries: an ISV by isvId, and an agent by
        // agentId plus staffId for SELF_SUB. Other levels leave it unchanged. Callers ignore the
        // return value, which is the same object, and repeated calls set the same values again.
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setIsvId(loginStaffDTO.getIsvId());
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setAgentId(loginStaffDTO.getAgentId());
            if (MageViewRangeEnum.SELF_SUB.value.equals(viewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }
        return condition;
    }

    /**
     * 获取佣金列表
     *
     * @param agentList 列表数据
     * @return 最终结果
     */
    private List<AgentCommissionListQueryDTO> getListDTO(AgentCommissionListCondition condition, List<AgentIdAndNameDTO> agentList) {
        // Combines the id/name rows with per-id received and refund rows into display rows, one
        // per entry of agentList and in its order. The joined id list goes into condition.idList
        // for the two list queries.
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        //拼接id列表，形如(1,2,3)
        StringBuilder stringBuilder = new StringBuilder();
        // Example: ids 1, 2 and 3 give "(1,2,3)". Each id is followed by a comma, and the trailing
        // comma is replaced by ")" once the list is known to be non-empty.
        stringBuilder.append("(");
        agentList.forEach(agentIdAndNameDTO -> {
            stringBuilder.append(agentIdAndNameDTO.getId().toString()).append(",");
        });
        List<AgentListReceivedDTO> receivedList = new ArrayList<>();
        List<AgentListRefundDTO> refundList = new ArrayList<>();
        // With no agents, both list queries are skipped, idList is not set and the method returns
        // an empty list.
        if (!CollectionUtils.isEmpty(agentList)) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1).append(")");
            condition.setIdList(stringBuilder.toString());
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                //收入
                receivedList = agentCommissionSettlementDalMapper.searchIsvReceivedList(condition);
                //退款
                refundList = agentCommissionSettlementDalMapper.searchIsvRefundList(condition);
            } else {
                //收入
                receivedList = agentCommissionSettlementDalMapper.searchAgentReceivedList(condition);
                //退款
                refundList = agentCommissionSettlementDalMapper.searchAgentRefundList(condition);
            }
        }
        // Collectors.toMap throws IllegalStateException if a query returns the same id twice.
        Map<Long, AgentListReceivedDTO> receivedDTOMap = receivedList.stream()
                .collect(Collectors.toMap(AgentListReceivedDTO::getId, a -> a));
        Map<Long, AgentListRefundDTO> refundDTOMap = refundList.stream()
                .collect(Collectors.toMap(AgentListRefundDTO::getId, a -> a));
        List<AgentCommissionListQueryDTO> dtoList = new ArrayList<>();
        agentList.forEach(agentIdAndNameDTO -> {
            AgentCommissionListQueryDTO dto = new AgentCommissionListQueryDTO();
            Long id = agentIdAndNameDTO.getId();
            String name = agentIdAndNameDTO.getName();
            // The name goes into agentName for an ISV caller and into subAgentName otherwise, and
            // the CSV export reads the matching field.
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                dto.setAgentName(name);
            } else {
                dto.setSubAgentName(name);
            }
            dto.setIsDisabled(agentIdAndNameDTO.getIsDisabled());
            if (receivedDTOMap.containsKey(id)) {
                AgentListReceivedDTO receivedDTO = receivedDTOMap.get(id);
                dto.setReceivedTotal(receivedDTO.getReceivedTotal());
                dto.setRealReceivedAmount(receivedDTO.getReceivedAmount());
                // Example: received earnings 12.50 and refund earnings 2.50 give commission
                // earnings of 10.00. The divided share is computed the same way.
                if (refundDTOMap.containsKey(id)) {
                    AgentListRefundDTO refundDTO = refundDTOMap.get(id);
                    dto.setRefundTotal(refundDTO.getRefundTotal());
                    dto.setRealRefundAmount(refundDTO.getRefundAmount());
                    dto.setCommissionEarnings(receivedDTO.getReceivedEarnings().subtract(refundDTO.getRefundEarnings()));
                    dto.setCommissionDivided(receivedDTO.getReceivedDivided().subtract(refundDTO.getRefundDivided()));
                } else {
                    dto.setRefundTotal(0);
                    dto.setRealRefundAmount(initBigDecimal());
                    dto.setCommissionEarnings(receivedDTO.getReceivedEarnings());
                    dto.setCommissionDivided(receivedDTO.getReceivedDivided());
                }
            } else {
                // Refunds only: the received figures are zero and the commission values become
                // negative, so 0.00 - 2.50 = -2.50.
                if (refundDTOMap.containsKey(id)) {
                    AgentListRefundDTO refundDTO = refundDTOMap.get(id);
                    dto.setReceivedTotal(0);
                    dto.setRealReceivedAmount(initBigDecimal());
                    dto.setRefundTotal(refundDTO.getRefundTotal());
                    dto.setRealRefundAmount(refundDTO.getRefundAmount());
                    dto.setCommissionEarnings(initBigDecimal().subtract(refundDTO.getRefundEarnings()));
                    dto.setCommissionDivided(initBigDecimal().subtract(refundDTO.getRefundDivided()));
                } else {
                    // No activity: every figure is zero at scale 2, so each prints as 0.00.
                    dto.setReceivedTotal(0);
                    dto.setRealReceivedAmount(initBigDecimal());
                    dto.setRefundTotal(0);
                    dto.setRealRefundAmount(initBigDecimal());
                    dto.setCommissionEarnings(initBigDecimal());
                    dto.setCommissionDivided(initBigDecimal());
                }
            }

            dtoList.add(dto);
        });
        return dtoList;
    }

    /**
     * Ensures keys "0" and "1" both exist by inserting a "0.00" entry at index 0 or 1 for
     * whichever is missing, then returns the same changed list. Example: [{1: 5.00}] becomes [{0:
     * 0.00}, {1: 5.00}], and [{0: 3.00}] becomes [{0: 3.00}, {1: 0.00}]. Index 1 is always in
     * range because the step for 0 leaves at least one element. Other keys are kept, and duplicate
     * keys make toMap throw.
     */
    private List<CommissionGroupDTO> decideCommissionDTO(List<CommissionGroupDTO> dtoList) {
        Map<String, CommissionGroupDTO> map = dtoList.stream().collect(Collectors.toMap(CommissionGroupDTO::getKey, a -> a));
        for (int i = 0; i < 2; i++) {
            if (!map.containsKey(String.valueOf(i))) {
                CommissionGroupDTO dto = new CommissionGroupDTO();
                dto.setKey(String.valueOf(i));
                dto.setSum("0.00");
                dtoList.add(i, dto);
            }
        }
        return dtoList;
    }

    /**
     * Same padding for earn/divided rows: a missing key "0" or "1" is inserted at that index with
     * both earnSum and dividedSum set to "0.00".
     */
    private List<AgentCommissionEarnAndDividedGroupDTO> decideEarnAndDividedDTO(List<AgentCommissionEarnAndDividedGroupDTO> dtoList) {
        Map<String, AgentCommissionEarnAndDividedGroupDTO> map = dtoList.stream()
                .collect(Collectors.toMap(AgentCommissionEarnAndDividedGroupDTO::getKey, a -> a));
        for (int i = 0; i < 2; i++) {
            if (!map.containsKey(String.valueOf(i))) {
                AgentCommissionEarnAndDividedGroupDTO dto = new AgentCommissionEarnAndDividedGroupDTO();
                dto.setKey(String.valueOf(i));
                dto.setDividedSum("0.00");
                dto.setEarnSum("0.00");
                dtoList.add(i, dto);
            }
        }
        return dtoList;
    }

    /**
     * Reads the staff record bound to the calling thread again on every call, which is why each
     * helper fetches it itself.
     */
    private LoginStaffDTO getLoginStaffDTO() {
        return StaffThreadLocalUtils.getLoginStaffDTO();
    }

    /**
     * Reads the view range bound to the calling thread, which the scoping branches compare against
     * COMPANY, SELF, SELF_SUB or COMPANY_SUB.
     */
    private MageViewRangeEnum getViewRangeEnum() {
        return StaffThreadLocalUtils.getViewRange();
    }

    /**
     * Returns zero with scale 2, so it prints as "0.00". mergePayAndRefund uses zeros with scale
     * 0, which print as "0".
     */
    private BigDecimal initBigDecimal() {
        return new BigDecimal("0.00");
    }


    /**
     * 验证时间参数
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     */
    private void verifyTime(Date startTime, Date endTime) {
        // notEqual(x, null) is false only when x is null, so a null start or end throws
        // TimeException before any range check. An end before the start throws next.
        if (!ObjectUtils.notEqual(startTime, null) || !ObjectUtils.notEqual(endTime, null)) {
            throw new TimeException("查询时间不能为空");
        } else {
            if (endTime.before(startTime)) {
                throw new TimeException("起始时间不能大于结束时间");
            }
            // The end may be at most 30 days after the start. A start at midnight with an end
            // exactly 30 days later at midnight passes, because the limit then equals endTime, but
            // one second later fails. Calendar uses the default time zone and keeps wall-clock
            // time across a daylight-saving change.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            calendar.add(Calendar.DAY_OF_MONTH, 30);
            Date time = calendar.getTime();
            if (time.before(endTime)) {
                throw new TimeException("时间不允许超过31天");
            }
        }
    }
}
