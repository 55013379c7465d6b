/*
 * Builds dashboard statistics for the staff member bound to the current thread: today's payment
 * and refund totals, grouped payment and refund series, and counts and daily series of new
 * merchants, agents and sub-agents. Each public method reads the login staff and view range from
 * StaffThreadLocalUtils and narrows the incoming condition through range or
 * rangeAgentSubAgentNumber. It then fills in default times and status filters and picks a mapper
 * query by platform, system level and view range. Daily series pass through calculateTime (a
 * 31-day limit), caculateTotalTime and getDateList, and days without rows are padded with zeros.
 * Hourly series are padded to 24 buckets by getList. The condition objects passed in are mutated
 * in place.
 */
package com.brivitra.datacenter.impl;

import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.datacenter.IndexService;
import com.brivitra.datacenter.StatisticsGroupEnum;
import com.brivitra.datacenter.dal.AgentStatisticalDalMapper;
import com.brivitra.datacenter.dal.IndexDalMapper;
import com.brivitra.datacenter.dal.MerchantStatisticalDalMapper;
import com.brivitra.datacenter.dal.SubAgentStatisticalDalMapper;
import com.brivitra.datacenter.dal.condition.AgentGroupCondition;
import com.brivitra.datacenter.dal.condition.AgentTotalCondition;
import com.brivitra.datacenter.dal.condition.BaseCondition;
import com.brivitra.datacenter.dal.condition.MerchantGroupCondition;
import com.brivitra.datacenter.dal.condition.SubAgentGroupCondition;
import com.brivitra.datacenter.dal.condition.SubAgentTotalCondition;
import com.brivitra.datacenter.dal.condition.TimeBaseCondition;
import com.brivitra.datacenter.dal.condition.TransactionGroupCondition;
import com.brivitra.datacenter.dal.condition.TransactionTotalCondition;
import com.brivitra.datacenter.dal.dto.GroupNumberDTO;
import com.brivitra.datacenter.dal.dto.OrderPayDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundDTO;
import com.brivitra.datacenter.dto.TodayTransactionGroupDTO;
import com.brivitra.datacenter.dto.TodayTransactionTotalDTO;
import com.brivitra.datacenter.exception.TimeDifferenceException;
import com.brivitra.datacenter.exception.TypeErrorException;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * <p>
 * 统计数据相关
 * </p>
 */
@Service
public class IndexServiceImpl implements IndexService {

    /**
     * 日志记录
     */
    private static final Logger log = LoggerFactory.getLogger(IndexServiceImpl.class);

    /**
     * The four mappers run the actual SQL; this class only prepares the conditions and reshapes
     * what comes back.
     */
    @Autowired
    private MerchantStatisticalDalMapper merchantStatisticalDalMapper;
    @Autowired
    private SubAgentStatisticalDalMapper subAgentStatisticalDalMapper;
    @Autowired
    private IndexDalMapper indexDalMapper;
    @Autowired
    private AgentStatisticalDalMapper agentStatisticalDalMapper;

    /**
     * Totals successful payments and successful refunds from midnight of the condition date, using
     * one pay query and one refund query chosen by the same branch.
     */
    @Override
    public TodayTransactionTotalDTO todayTotal(TransactionTotalCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        range(loginStaffDTO, mageViewRangeEnum, condition);
        // The zero date is the condition date truncated to 00:00 of the same day, so a request
        // made at 15:40 counts from 00:00 that day.
        condition.setZeroDate(getZeroTime(condition.getDate()));
        condition.setOrderStatus(OrderPayStatusEnum.SUCCESS.value);
        condition.setRefundStatus(OrderRefundStatusEnum.SUCCESS.value);
        OrderPayDTO orderPayDTO;
        OrderRefundDTO refundDTO;
        //bcrm
        if (PlatformEnum.BCRM.value.equals(loginStaffDTO.getPlatform())) {
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                orderPayDTO = indexDalMapper.searchBcrmOrderPayTodayTransactionTotalByIsv(condition);
                refundDTO = indexDalMapper.searchBcrmOrderRefundTodayTransactionTotalByIsv(condition);
            } else if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                orderPayDTO = indexDalMapper.searchBcrmOrderPayTodayTransactionTotalBySelfAll(condition);
                refundDTO = indexDalMapper.searchBcrmOrderRefundTodayTransactionTotalBySelfAll(condition);
            } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                orderPayDTO = indexDalMapper.searchBcrmOrderPayTodayTransactionTotalBySubagentStaff(condition);
                refundDTO = indexDalMapper.searchBcrmOrderRefundTodayTransactionTotalBySubagentStaff(condition);
            } else {
                orderPayDTO = indexDalMapper.searchBcrmOrderPayTodayTransactionTotal(condition);
                refundDTO = indexDalMapper.searchBcrmOrderRefundTodayTransactionTotal(condition);
            }
        } else {//商户
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                orderPayDTO = indexDalMapper.searchMerchantOrderPayTodayTransactionTotalBySelfAll(condition);
                refundDTO = indexDalMapper.searchMerchantOrderRefundTodayTransactionTotalBySelfAll(condition);
            } else {
                orderPayDTO = indexDalMapper.searchMerchantOrderPayTodayTransactionTotal(condition);
                refundDTO = indexDalMapper.searchMerchantOrderRefundTodayTransactionTotal(condition);
            }
        }
        // Both mapper results are dereferenced here, so each query is expected to return a row
        // object even when no orders match.
        TodayTransactionTotalDTO dto = new TodayTransactionTotalDTO();
        dto.setTotalPayAmount(orderPayDTO.getTotalPayAmount());
        dto.setTotalPayCount(orderPayDTO.getTotalPayCount());
        dto.setTotalRefundAmount(refundDTO.getTotalRefundAmount());
        dto.setTotalRefundCount(refundDTO.getTotalRefundCount());
        return dto;
    }

    /**
     * Returns two shapes. When type is 2 it returns a per-day payment series over startTime..date.
     * For any other type, getCondition validates the type (hour, pay entry or pay type) and
     * getList shapes the grouped rows.
     */
    @Override
    public List<TodayTransactionGroupDTO> orderPayGroup(TransactionGroupCondition transactionGroupCondition) {

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //按天查询统计
        if (transactionGroupCondition.getType().equals((byte)2)) {
            //设置权限
            range(loginStaffDTO, mageViewRangeEnum, transactionGroupCondition);
            // Default window: date minus 6 days, truncated to midnight. For a date on day D this
            // covers D-6 through D, which is seven day buckets.
            if (ObjectUtils.isEmpty(transactionGroupCondition.getStartTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(transactionGroupCondition.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                Date date = calendar.getTime();
                transactionGroupCondition.setStartTime(getZeroTime(date));
            }
            //验证时间限制
            calculateTime(transactionGroupCondition.getStartTime(), transactionGroupCondition.getDate());
            // calculateTime, called just before this, has already thrown TimeDifferenceException
            // if startTime lies before midnight 31 days ahead of date; only successful payments
            // are grouped.
            transactionGroupCondition.setOrderStatus(OrderPayStatusEnum.SUCCESS.value);
            // Starting from an empty list means a system level other than ISV, AGENT or SUB_AGENT
            // produces an all-zero series instead of a null.
            List<TodayTransactionGroupDTO> dtoList = new ArrayList<>();
            //ISV
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                dtoList = indexDalMapper.orderPayByGroup(transactionGroupCondition);
            //代理商
            } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                // An agent with COMPANY_ALL uses the unscoped grouped query, and any other agent
                // range uses the staff-scoped query. For sub-agents the test is COMPANY instead.
                if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                    dtoList = indexDalMapper.orderPayByGroup(transactionGroupCondition);
                } else {
                    dtoList = indexDalMapper.orderPayByGroupByAgentStaff(transactionGroupCondition);
                }
            //二级代理商
            } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                    dtoList = indexDalMapper.orderPayByGroup(transactionGroupCondition);
                } else {
                    dtoList = indexDalMapper.orderPayByGroupBySubAgentStaff(transactionGroupCondition);
                }
            }
            //求取sql时间范围
            int time = caculateTotalTime(DateFormatUtils.format(transactionGroupCondition.getStartTime(), "yyyy-MM-dd"), DateFormatUtils.format(transactionGroupCondition.getDate(), "yyyy-MM-dd"));
            //时间List
            List<String> dateList = getDateList(transactionGroupCondition.getDate(), time);
            // dateList runs from date backwards as "MM-dd" labels, one per day, time+1 entries.
            // The merge below walks the mapper rows with a single cursor that advances only on a
            // key match, so rows must use the same "MM-dd" keys in the same newest-first order.
            List<TodayTransactionGroupDTO> resultList = new ArrayList<>();
            //数据sql下标
            int[] i = {0};
            List<TodayTransactionGroupDTO> finalDtoList = dtoList;
            dateList.forEach(s -> {
                TodayTransactionGroupDTO dto = new TodayTransactionGroupDTO();
                dto.setKey(s);
                if (ObjectUtils.isEmpty(finalDtoList)) {
                    dto.setSum("0");
                    dto.setCount("0");
                } else {
                    // Example: labels [D, D-1, D-2] with rows keyed D and D-2. D matches row 0 and
                    // the cursor moves to 1. D-1 does not match row 1 and gets zeros. D-2 matches
                    // row 1.
                    if (s.equals(finalDtoList.get(i[0]).getKey())) {
                        dto.setSum(finalDtoList.get(i[0]).getSum());
                        dto.setCount(finalDtoList.get(i[0]).getCount());
                        i[0] = i[0] + 1;
                        // After the last row matches, the cursor is pulled back to the last index
                        // so later get calls stay in bounds; any remaining labels keep comparing
                        // against that last row.
                        if (i[0] == finalDtoList.size()) {
                            i[0] = i[0] - 1;
                        }
                    } else {
                        dto.setSum("0");
                        dto.setCount("0");
                    }
                }
                resultList.add(dto);
            });
            return resultList;
        } else {
            //设置权限
            getCondition(loginStaffDTO, mageViewRangeEnum, transactionGroupCondition);
            transactionGroupCondition.setOrderStatus(OrderPayStatusEnum.SUCCESS.value);
            List<TodayTransactionGroupDTO> list;
            //bcrm
            if (PlatformEnum.BCRM.value.equals(loginStaffDTO.getPlatform())) {
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchBcrmTodayGroupBySelfAll(transactionGroupCondition);
                } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchBcrmTodayGroupBySubagentStaff(transactionGroupCondition);
                } else {
                    list = indexDalMapper.searchBcrmTodayGroup(transactionGroupCondition);
                }
            } else {//商户
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchMerchantTodayGroupBySelfAll(transactionGroupCondition);
                } else {
                    list = indexDalMapper.searchMerchantTodayGroup(transactionGroupCondition);
                }
            }
            // For HOUR, getList pads the result to 24 hourly rows; for pay entry and pay type it
            // only sets each row's key.
            return getList(list, transactionGroupCondition);
        }

    }

    @Override
    public List<TodayTransactionGroupDTO> orderRefundGroup(TransactionGroupCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        getCondition(loginStaffDTO, mageViewRangeEnum, condition);
        // Only successful refunds are grouped; the branch below mirrors orderPayGroup's hourly
        // branch but calls the refund queries.
        condition.setRefundStatus(OrderRefundStatusEnum.SUCCESS.value);
        if (condition.getType().equals(StatisticsGroupEnum.HOUR.value)) {
            List<TodayTransactionGroupDTO> list;
            //bcrm
            if (PlatformEnum.BCRM.value.equals(loginStaffDTO.getPlatform())) {
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchBcrmRefundTodayGroupBySelfAll(condition);
                } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchBcrmRefundTodayGroupBySubagentStaff(condition);
                }else {
                    list = indexDalMapper.searchBcrmRefundTodayGroup(condition);
                }
            } else {//商户
                if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                    list = indexDalMapper.searchMerchantRefundTodayGroupBySelfAll(condition);
                } else {
                    list = indexDalMapper.searchMerchantRefundTodayGroup(condition);
                }
            }
            return getList(list,condition);
        } else {
            throw new TypeErrorException();
        }
    }

    /**
     * Daily series of new merchants, with the same seven-day default window and 31-day limit as
     * orderPayGroup. The range is applied before the type check, so the condition is already
     * scoped even when TypeErrorException is thrown.
     */
    @Override
    public List<GroupNumberDTO> getNewMerchantNumbers(MerchantGroupCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        range(loginStaffDTO,mageViewRangeEnum,condition);
        if (condition.getType().equals((byte)2)) {
            if (ObjectUtils.isEmpty(condition.getStartTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(condition.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                Date date = calendar.getTime();
                condition.setStartTime(getZeroTime(date));
            }
            //验证时间限制
            calculateTime(condition.getStartTime(), condition.getDate());
            List<GroupNumberDTO> dtoList = merchantStatisticalDalMapper.searchMerchantByGroup(condition);
            // transResult pads the grouped rows to one entry per day from date back to startTime,
            // newest first.
            List<GroupNumberDTO> list = transResult(condition.getStartTime(), condition.getDate(), dtoList);
            return list;
        } else {
            throw new TypeErrorException();
        }
    }

    /**
     * Counts merchants in the staff's range. setTime fills whichever time bound is missing, and it
     * returns the same object it was given.
     */
    @Override
    public int getMerchantNum(TimeBaseCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        range(loginStaffDTO, mageViewRangeEnum, condition);
        condition = setTime(condition);
        return merchantStatisticalDalMapper.countMerchantNumber(condition);
    }

    /**
     * Daily series of new agents, limited to audit-approved records at agent level. Scoping uses
     * rangeAgentSubAgentNumber, which filters only ISV and agent staff.
     */
    @Override
    public List<GroupNumberDTO> getAgentGroup(AgentGroupCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        rangeAgentSubAgentNumber(loginStaffDTO, mageViewRangeEnum, condition);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        condition.setSystemLevel(SystemLevelEnum.AGENT.value);
        if (condition.getType().equals((byte)2)) {
            if (ObjectUtils.isEmpty(condition.getStartTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(condition.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                Date date = calendar.getTime();
                condition.setStartTime(getZeroTime(date));
            }
            //验证时间限制
            calculateTime(condition.getStartTime(), condition.getDate());
            // The start time has been defaulted and limit-checked above, so the mapper always
            // receives both bounds.
            List<GroupNumberDTO> dtoList = agentStatisticalDalMapper.searchAgentByGroup(condition);
            return transResult(condition.getStartTime(), condition.getDate(), dtoList);
        } else {
            throw new TypeErrorException();
        }
    }

    /**
     * Counts audit-approved agent-level records. setTime mutates the condition in place, so its
     * return value is not needed.
     */
    @Override
    public int getAgentNum(AgentTotalCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        rangeAgentSubAgentNumber(loginStaffDTO,mageViewRangeEnum,condition);
        setTime(condition);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        condition.setSystemLevel(SystemLevelEnum.AGENT.value);
        return agentStatisticalDalMapper.countAgent(condition);
    }

    /**
     * Same as getAgentNum but counts audit-approved sub-agent-level records through the sub-agent
     * mapper.
     */
    @Override
    public int getSubAgentNum(SubAgentTotalCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        rangeAgentSubAgentNumber(loginStaffDTO, mageViewRangeEnum, condition);
        setTime(condition);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        condition.setSystemLevel(SystemLevelEnum.SUB_AGENT.value);
        return subAgentStatisticalDalMapper.countSubAgent(condition);
    }

    /**
     * Daily series of new audit-approved sub-agents; it follows the same steps as getAgentGroup
     * and uses the sub-agent mapper.
     */
    @Override
    public List<GroupNumberDTO> subAgentGroup(SubAgentGroupCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        //设置权限
        rangeAgentSubAgentNumber(loginStaffDTO, mageViewRangeEnum, condition);
        condition.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        condition.setSystemLevel(SystemLevelEnum.SUB_AGENT.value);
        if (condition.getType().equals((byte)2)) {
            if (ObjectUtils.isEmpty(condition.getStartTime())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(condition.getDate());
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                Date date = calendar.getTime();
                condition.setStartTime(getZeroTime(date));
            }
            //验证时间限制
            calculateTime(condition.getStartTime(), condition.getDate());
            List<GroupNumberDTO> dtoList = subAgentStatisticalDalMapper.searchSubAgentByGroup(condition);
            return transResult(condition.getStartTime(), condition.getDate(), dtoList);
        } else {
            throw new TypeErrorException();
        }
    }

    /**
     * 设置权限
     *
     * @param loginStaffDTO         当前用户登陆信息
     * @param mageViewRangeEnum     设置权限取值
     * @param transactionGroupCondition 查询条件
     * @return 设置权限后的Condition
     */
    private TransactionGroupCondition getCondition(LoginStaffDTO loginStaffDTO, MageViewRangeEnum mageViewRangeEnum, TransactionGroupCondition transactionGroupCondition) {
        //验证查询类型
        verifyType(transactionGroupCondition.getType());
        //设置权限
        range(loginStaffDTO, mageViewRangeEnum, transactionGroupCondition);
        // Without an explicit start, the hourly, pay entry and pay type groupings cover midnight
        // of date up to date, that is, the day of the requested date so far.
        if (ObjectUtils.isEmpty(transactionGroupCondition.getStartTime())) {
            Date zeroDate = getZeroTime(transactionGroupCondition.getDate());
            transactionGroupCondition.setStartTime(zeroDate);
        }
        return transactionGroupCondition;
    }

    /**
     * 验证查询类型
     *
     * @param type 查询类型
     */
    private void verifyType(Byte type) {
        // The empty branch lets the three accepted types pass and anything else throws
        // TypeErrorException. A null type throws NullPointerException at the first equals call.
        if (type.equals(StatisticsGroupEnum.HOUR.value) || type.equals(StatisticsGroupEnum.PAY_ENTRY.value) || type.equals(StatisticsGroupEnum.PAY_TYPE.value)) {
        } else {
            throw new TypeErrorException();
        }
    }

    /**
     * 设置权限
     *
     * @param loginStaffDTO         当前用户登陆信息
     * @param mageViewRangeEnum     设置权限取值
     * @param condition 查询条件
     * @return 设置权限后的Condition
     */
    private BaseCondition range(LoginStaffDTO loginStaffDTO, MageViewRangeEnum mageViewRangeEnum, BaseCondition condition) {
        //ISV
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            // Levels are tested in order: ISV adds the isv id. AGENT adds the agent id, plus the
            // staff id under SELF_ALL. SUB_AGENT adds the sub-agent id, plus the staff id under
            // SELF. MERCHANT adds the merchant id, plus the staff id under SELF_ALL. STORE adds
            // the merchant id, plus the staff id under SELF or the store id otherwise. Any other
            // level leaves the condition untouched.
            condition.setIsvId(loginStaffDTO.getIsvId());
        //代理商
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setAgentId(loginStaffDTO.getAgentId());
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        //二级代理
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setSubAgentId(loginStaffDTO.getSubAgentId());
            if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        //商户
        } else if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        //门店
        } else if (SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            } else {
                condition.setStoreId(loginStaffDTO.getStoreId());
            }
        }
        return condition;
    }

    /**
     * 代理商，二级代理商新增数量权限控制
     *
     * @param loginStaffDTO         当前登录信息
     * @param mageViewRangeEnum     权限范围
     * @param condition             检索条件
     * @return                      检索后条件
     */
    private BaseCondition rangeAgentSubAgentNumber(LoginStaffDTO loginStaffDTO, MageViewRangeEnum mageViewRangeEnum, BaseCondition condition) {
        //ISV
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            // Narrower than range: only ISV and AGENT staff are filtered, and agent staff get a
            // staff id under SELF rather than SELF_ALL. Sub-agent, merchant and store staff add no
            // filter here.
            condition.setIsvId(loginStaffDTO.getIsvId());
        //代理商
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            condition.setAgentId(loginStaffDTO.getAgentId());
            if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }
        return condition;
    }

    /**
     * 将查询结果转换成前端响应json格式
     *
     * @param list  查询结果
     * @param condition 查询条件
     * @return 前端json
     */
    private List<TodayTransactionGroupDTO> getList(List<TodayTransactionGroupDTO> list, TransactionGroupCondition condition) {

        // In the hourly case the list is filled in place: a zero row is appended for every hour
        // 0..23 whose pay value is absent, the rows are sorted by pay, and each key becomes the
        // hour as text. Rows for hours 9 and 14 yield 22 added zero rows and keys "0" to "23". The
        // list passed in must therefore accept additions.
        if (condition.getType().equals(StatisticsGroupEnum.HOUR.value)) {

            List<Byte> byteList = new ArrayList<>(24);
            // The loop uses boxed Byte values, and 24 fits in a byte, so i++ unboxes and re-boxes
            // without overflow.
            Byte max = 24;
            //按小时查询
            for (Byte i = 0;i < max;i++) {
                byteList.add(i);
            }
            List<Byte> keyList = new ArrayList<>();
            list.forEach(todayTransactionGroupDTO -> {
                keyList.add(todayTransactionGroupDTO.getPay());
            });
            for (Byte b: byteList) {
                TodayTransactionGroupDTO transactionGroupDTO = new TodayTransactionGroupDTO();
                // Hours already present are never duplicated by padding, but two mapper rows for
                // the same hour would both stay in the result.
                if (!keyList.contains(b)) {
                    transactionGroupDTO.setCount("0");
                    transactionGroupDTO.setSum("0");
                    transactionGroupDTO.setPay(b);
                    list.add(transactionGroupDTO);
                }
            }
            list.sort(Comparator.comparing(TodayTransactionGroupDTO::getPay));
            list.forEach(todayTransactionGroupDTO -> todayTransactionGroupDTO.setKey(String.valueOf(todayTransactionGroupDTO.getPay())));
            return list;
        } else if (condition.getType().equals(StatisticsGroupEnum.PAY_ENTRY.value)) {
            // For pay entry and pay type the rows keep their mapper order, and the key is simply
            // the pay value as text; no padding or sorting is done.
            list.forEach(todayTransactionGroupDTO -> todayTransactionGroupDTO.setKey(String.valueOf(todayTransactionGroupDTO.getPay())));
        } else if (condition.getType().equals(StatisticsGroupEnum.PAY_TYPE.value)) {
            list.forEach(todayTransactionGroupDTO -> todayTransactionGroupDTO.setKey(String.valueOf(todayTransactionGroupDTO.getPay())));
        }
        return list;
    }

    /**
     * 判断查询类型赋值查询时间
     *
     * @param condition 查询条件
     * @return 设置时间后的条件
     */
    private TimeBaseCondition setTime(TimeBaseCondition condition) {
        // If only date is set, the start becomes midnight of that date. If only startTime is set,
        // the end becomes the current time. If both or neither are set, the condition is returned
        // as is.
        if (ObjectUtils.isEmpty(condition.getStartTime()) && !ObjectUtils.isEmpty(condition.getDate())) {
            condition.setStartTime(getZeroTime(condition.getDate()));
        }
        if (ObjectUtils.isEmpty(condition.getDate()) && !ObjectUtils.isEmpty(condition.getStartTime())) {
            condition.setDate(new Date());
        }
        return condition;
    }

    /**
     * 求取指定时间的零点
     *
     * @param endTime 指定时间
     * @return 时间的零点
     */
    private Date getZeroTime(Date endTime) {
        // The pattern hard-codes 00:00:00, so formatting discards the time of day and parsing it
        // back gives midnight in the default time zone. On ParseException the error is logged and
        // null is returned.
        String pattern = "yyyy-MM-dd 00:00:00";
        Date zeroDate = null;
        try {
            zeroDate = DateUtils.parseDate(DateFormatUtils.format(endTime,pattern),pattern);
        } catch (ParseException e) {
            log.error("context:{}",e);
        }
        return zeroDate;
    }

    /**
     * 计算从查询开始时间到结束时间的时间差
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 时间差
     */
    private static int caculateTotalTime(String startTime, String endTime) {
        // Both strings are parsed at midnight and the millisecond gap is divided by 86,400,000
        // with integer truncation. A start of D-6 and an end of D give 6, and a start after the
        // end gives a negative count. A parse failure is logged and the method returns 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Long time = 0L;
        try {
            //将String转化成Date对象
            Date startDate = formatter.parse(startTime);
            //以毫秒为单位
            long ts = startDate.getTime();
            Date endDate = formatter.parse(endTime);
            long ts1 = endDate.getTime();
            //计算时间差
            time = (ts1 - ts) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
           log.error("context:{}",e);
        }
        return time.intValue();
    }

    /**
     * 通过指定时间及求取的时间差查询时间范围
     *
     * @param endTime 指定时间
     * @param time    时间差
     * @return 时间范围
     */
    private List<String> getDateList(Date endTime, int time) {
        List<String> dateList = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        //sql范围是按天，包含开始的一天，以时间差计算时需要加上
        Date times = DateUtils.addDays(endTime, 1);
        for (int i = 0; i <= time; i++) {
            times = DateUtils.addDays(times, -1);
            String str = format.format(times);
            dateList.add(str);
        }
        return dateList;
    }

    /**
     * 求取指定时间范围数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param dtoList   查询结果
     * @return 指定时间范围数据
     */
    private List<GroupNumberDTO> transResult(Date startTime, Date endTime, List<GroupNumberDTO> dtoList) {
        //求取sql时间范围
        int time = caculateTotalTime(DateFormatUtils.format(startTime, "yyyy-MM-dd"), DateFormatUtils.format(endTime, "yyyy-MM-dd"));
        //时间List
        List<String> dateList = getDateList(endTime, time);
        // The merge matches the one in orderPayGroup: walk the labels newest first, copy the
        // number when the cursor row's key matches, otherwise use 0, and hold the cursor at the
        // last row once the rows are used up.
        List<GroupNumberDTO> dtoList2 = new ArrayList<>();
        //数据sql下标
        int[] i = {0};
        dateList.forEach(s -> {
            GroupNumberDTO dto = new GroupNumberDTO();
            dto.setKey(s);
            if (!ObjectUtils.isEmpty(dtoList)) {
                // The rows must be "MM-dd" keyed and sorted newest first, because the cursor moves
                // only forward and only on a match.
                if (s.equals(dtoList.get(i[0]).getKey())) {
                    dto.setNumber(dtoList.get(i[0]).getNumber());
                    i[0] = i[0] + 1;
                    if (i[0] == dtoList.size()) {
                        i[0] = i[0] - 1;
                    }
                } else {
                    dto.setNumber(0);
                }
            } else {
                dto.setNumber(0);
            }
            dtoList2.add(dto);
        });
        return dtoList2;
    }

    /**
     * 是否超过时间限制，超过时抛出TimeDifferenceException
     *
     * @param startTime 基础时间
     * @param endTime   比较时间
     */
    private void calculateTime(Date startTime, Date endTime) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The limit is endTime minus 31 days, truncated to midnight through the format-and-parse
        // round trip. For an end of D at 15:00, a start of D-31 00:00 passes and a start of D-32
        // throws. The default seven-day window is always within it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endTime);
        calendar.add(Calendar.DAY_OF_MONTH, -31);

        Date date = calendar.getTime();
        try {
            date = simpleDateFormat.parse(simpleDateFormat.format(date));
        } catch (ParseException e) {
           log.error("context:{}",e);
        }

        // Only a start strictly before the limit is rejected. If truncation fails, the untruncated
        // date is used as the limit.
        if (startTime.before(date)) throw new TimeDifferenceException();
    }
}
