/*
 * Declares the commission queries. Agent commission figures come from condition objects, as a
 * summary and as a list. Merchant commission comes from a command, as a total and as a list.
 * Neither download method returns a value: each writes its output through the supplied servlet
 * response.
 */
package com.brivitra.datacenter;

import com.brivitra.datacenter.command.DownloadCommand;
import com.brivitra.datacenter.command.MerchantCommissionCommand;
import com.brivitra.datacenter.dal.condition.AgentCommissionListCondition;
import com.brivitra.datacenter.dal.condition.BaseAgentCommissionCondition;
import com.brivitra.datacenter.dto.AgentCommissionDTO;
import com.brivitra.datacenter.dto.AgentCommissionListDTO;
import com.brivitra.datacenter.dto.MerchantCommissionDTO;
import com.brivitra.datacenter.dto.MerchantCommissionListQueryDTO;

import javax.servlet.http.HttpServletResponse;

/**
 * Agent methods take condition types from the dal package, while merchant methods take command
 * objects. getBillDate takes no input, so the bill date it reports depends only on the
 * implementation.
 */
public interface CommissionService {

    /**
     * 代理商战报数据
     * @return
     */
    AgentCommissionDTO agentCommission(BaseAgentCommissionCondition condition);

    /**
     * 代理商战报列表
     * @return
     */
    AgentCommissionListDTO agentCommissionList(AgentCommissionListCondition condition);

    /**
     * 代理商战报详情
     * @param condition
     * @param response
     */
    void agentCommissionDownload(AgentCommissionListCondition condition, HttpServletResponse response);

    /**
     * 查询商户佣金
     * @param commissionCommand
     * @return
     */
    MerchantCommissionDTO getSettleTotal(MerchantCommissionCommand commissionCommand);

    /**
     * 查询商户佣金列表
     * @param commissionCommand
     * @return
     */
    MerchantCommissionListQueryDTO getMerchantCommissionList(MerchantCommissionCommand commissionCommand);

    /**
     * 佣金账单详情
     * @param command
     * @param response
     */
    void download(DownloadCommand command, HttpServletResponse response);

    /**
     * 获取账单日期
     * @return
     */
    String getBillDate();
}
