/*
 * Declares summary figures: today's transaction total and today's pay and refund data as grouped
 * lists. It also covers merchant, agent and sub-agent numbers. Each of these three has one method
 * returning a single int count and one returning a list of GroupNumberDTO entries.
 */
package com.brivitra.datacenter;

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

import java.util.List;

/**
 * orderPayGroup and orderRefundGroup share TransactionGroupCondition and return
 * TodayTransactionGroupDTO lists, while the count methods each take their own condition.
 * getMerchantNum takes the general TimeBaseCondition rather than a merchant-specific one.
 */
public interface IndexService {

    /**
     * 今日交易总数据
     * @return
     */
    TodayTransactionTotalDTO todayTotal(TransactionTotalCondition condition);

    /**
     * 今日支付交易数据
     * @param condition
     * @return
     */
    List<TodayTransactionGroupDTO> orderPayGroup(TransactionGroupCondition condition);

    /**
     * 今日退款交易数据
     * @param condition
     * @return
     */
    List<TodayTransactionGroupDTO> orderRefundGroup(TransactionGroupCondition condition);

    /**
     * 查询新增商户数据
     * @param condition
     * @return
     */
    List<GroupNumberDTO>  getNewMerchantNumbers(MerchantGroupCondition condition);
    /**
     * 商户总数
     * @param condition
     */
    int getMerchantNum(TimeBaseCondition condition);

    /**
     * 代理商总数据
     * @param condition
     * @return
     */
    List<GroupNumberDTO> getAgentGroup(AgentGroupCondition condition);

    /**
     * 代理商总数
     * @param condition
     * @return
     */
    int getAgentNum(AgentTotalCondition condition);

    /**
     * 二级代理商总数
     * @param condition
     * @return
     */
    int getSubAgentNum(SubAgentTotalCondition condition);

    /**
     * 二级代理商总数据
     * @param condition
     * @return
     */
    List<GroupNumberDTO> subAgentGroup(SubAgentGroupCondition condition);

}
