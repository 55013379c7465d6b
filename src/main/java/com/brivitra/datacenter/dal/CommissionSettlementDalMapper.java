package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.BaseMerchantCommissionCondition;
import com.brivitra.datacenter.dal.dto.MerchantCommissionSettlementListDTO;
import com.brivitra.datacenter.dal.dto.MerchantInfoListDTO;
import com.brivitra.datacenter.dto.CommissionGroupDTO;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 商户佣金结算
 */
public interface CommissionSettlementDalMapper {
    /**
     * 服务商直连  获取所有完成的已收款订单总金额
     * @param condition 筛选条件
     * @return 金额以及used，用于计算（盈利，分润，利润）
     */
    List<CommissionGroupDTO> getSeniorRealReceivedAmountGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 服务商直连 获取所有退款成功的订单总金额
     * @param condition 筛选条件
     * @return 金额以及used，用于计算（盈利，分润，利润）
     */
    List<CommissionGroupDTO> getSeniorRealRefundAmountGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商直连、子代理商直连  获取所有完成的实收款总金额
     * @param condition 筛选条件
     * @return 金额以及used，用于计算（盈利，分润，利润）
     */
    List<CommissionGroupDTO> getOrdinaryRealReceivedAmountGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商直连、子代理商直连  获取所有退款成功的订单总金额
     * @param condition 筛选条件
     * @return 金额以及used，用于计算（盈利，分润，利润）
     */
    List<CommissionGroupDTO> getOrdinaryRealRefundAmountGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商 获取所有服务商入账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getAgentSeniorInCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商 获取所有服务商出账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getAgentSeniorOutCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商 获取所有子代理商直连 入账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getAgentOrdinaryInCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 代理商 获取所有子代理商直连 出账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getAgentOrdinaryOutCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 子代理商 获取所有间接商户 入账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getSubAgentSeniorInCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 子代理商 获取所有间接商户 出账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getSubAgentSeniorOutCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 子代理商 获取所有子代理商直连 入账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getSubAgentOrdinaryInCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);
    /**
     * 子代理商 获取所有子代理商直连 出账佣金
     * @param condition 筛选条件
     * @return
     */
    List<CommissionGroupDTO> getSubAgentOrdinaryOutCommissionEarningsGroup(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * Merchant info rows for the commission screen. The statement refers to the filters through
     * the name "condition".
     */
    List<MerchantInfoListDTO> getMerchantInfoList(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * Same merchant info rows, but the name marks this query as not paged. It is the variant used
     * when every matching row is needed.
     */
    List<MerchantInfoListDTO> getMerchantInfoNoPageList(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * In-commission rows per merchant for an agent. It pairs with
     * getAgentOutMerchantCommissionList and the agent in/out earnings group queries above, so
     * their filters should stay aligned.
     */
    List<MerchantCommissionSettlementListDTO> getAgentInMerchantCommissionList(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * Out-commission rows per merchant for an agent. This is the counterpart of the in-commission
     * list above.
     */
    List<MerchantCommissionSettlementListDTO> getAgentOutMerchantCommissionList(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * In-commission rows per merchant for a sub-agent. It pairs with
     * getSubAgentOutMerchantCommissionList.
     */
    List<MerchantCommissionSettlementListDTO> getSubAgentInMerchantCommissionList(@Param("condition") BaseMerchantCommissionCondition condition);

    /**
     * Out-commission rows per merchant for a sub-agent. This is the counterpart of the
     * in-commission list above.
     */
    List<MerchantCommissionSettlementListDTO> getSubAgentOutMerchantCommissionList(@Param("condition") BaseMerchantCommissionCondition condition);


    /**
     * The parameter is bound as "date", not "condition", so the mapped statement must use that
     * name. With a single Date result, MyBatis returns null when no row matches and fails when
     * more than one row comes back.
     */
    Date getReceiveDay(@Param("date")Date date);
}
