package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.AgentCommissionListCondition;
import com.brivitra.datacenter.dal.condition.BaseAgentCommissionCondition;
import com.brivitra.datacenter.dal.dto.AgentIdAndNameDTO;
import com.brivitra.datacenter.dal.dto.AgentListReceivedDTO;
import com.brivitra.datacenter.dal.dto.AgentListRefundDTO;
import com.brivitra.datacenter.dto.AgentCommissionEarnAndDividedGroupDTO;
import com.brivitra.datacenter.dto.CommissionGroupDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 代理商佣金结算
 */
public interface AgentCommissionSettlementDalMapper {
    /**
     * 获取所有完成的已收款订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchIsvReceived(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 获取所有完成的订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchAgentReceived(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 获取所有完成的业务员已收款订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchAgentStaffReceived(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 获取所有退款成功的订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchIsvRefund(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 获取所有完成的退款订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchAgentRefund(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 获取所有完成的业务员退款订单金额
     * @param condition
     * @return
     */
    List<CommissionGroupDTO> searchAgentStaffRefund(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 服务商直连 利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchIsvReceivedEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 代理商或子代理商直连 利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchAgentReceivedEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 业务员利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchAgentStaffReceivedEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 服务商直连 退款利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchIsvRefundEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 代理商或子代理商直连 退款利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchAgentRefundEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 业务员 退款利润，分润
     * @param condition
     * @return
     */
    List<AgentCommissionEarnAndDividedGroupDTO> searchAgentStaffRefundEarningsAndDivided(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 查询结果id和用户名 总数
     * @param condition
     * @return
     */
    int countAgentIdAndName(@Param("condition") AgentCommissionListCondition condition);
    /**
     * 查询结果id和用户名,分页
     * @param condition
     * @return
     */
    List<AgentIdAndNameDTO> searchAgentIdAndName(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 查询结果id和用户名,查询导出分页
     * @param condition
     * @return
     */
    List<AgentIdAndNameDTO> searchAgentIdAndNameForDownload(@Param("condition") BaseAgentCommissionCondition condition);

    /**
     * 服务商代理 代收款列表
     * @param condition
     * @return
     */
    List<AgentListReceivedDTO> searchIsvReceivedList(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 服务商代理 退款列表
     * @param condition
     * @return
     */
    List<AgentListRefundDTO> searchIsvRefundList(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 代理商 代收款列表
     * @param condition
     * @return
     */
    List<AgentListReceivedDTO> searchAgentReceivedList(@Param("condition") BaseAgentCommissionCondition condition);
    /**
     * 代理商 退款列表
     * @param condition
     * @return
     */
    List<AgentListRefundDTO> searchAgentRefundList(@Param("condition") BaseAgentCommissionCondition condition);
}
