/*
 * Declares the MyBatis queries behind the home-page transaction figures. MyBatis binds each method
 * to the mapped statement with the same id, and every statement reads its filters through the
 * parameter name "condition". Methods taking TransactionTotalCondition return one aggregate
 * OrderPayDTO or OrderRefundDTO, so a statement yielding no row gives null and more than one row
 * throws. Methods taking TransactionGroupCondition return one TodayTransactionGroupDTO per group,
 * as an empty list rather than null when nothing matches. Pay and refund queries come in parallel
 * variants (plain, BySubagentStaff, ByIsv, BySelfAll, Merchant), so a caller picks the variant and
 * passes the same condition shape.
 */
package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.TransactionGroupCondition;
import com.brivitra.datacenter.dal.condition.TransactionTotalCondition;
import com.brivitra.datacenter.dal.dto.OrderPayDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundDTO;
import com.brivitra.datacenter.dto.TodayTransactionGroupDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 首页
 */
public interface IndexDalMapper {
    //商户支付 服务商登录
    /**
     * 今日全部交易数量,金额
     * 服务商登录
     */
    OrderPayDTO searchBcrmOrderPayTodayTransactionTotal(@Param("condition") TransactionTotalCondition condition);
    /**
     * 今日已收款交易数量,金额
     * 服务商登录
     */
    OrderPayDTO searchBcrmOrderPayTodayTransactionTotalBySubagentStaff(@Param("condition") TransactionTotalCondition condition);
    /**
     * 今日已收款交易数量,金额
     * 服务商登录
     */
    OrderPayDTO searchBcrmOrderPayTodayTransactionTotalByIsv(@Param("condition") TransactionTotalCondition condition);

    //商户支付 商户登录
    /**
     * 今日全部交易数量,金额
     * 商户登录
     */
    OrderPayDTO searchMerchantOrderPayTodayTransactionTotal(@Param("condition") TransactionTotalCondition condition);

    //商户退款 服务商登录
    /**
     * 今日全部退款数量,金额
     * 服务商登录
     */
    OrderRefundDTO searchBcrmOrderRefundTodayTransactionTotal(@Param("condition") TransactionTotalCondition condition);

    /**
     * Refund form of the BySubagentStaff pay total; yields one aggregate row, or null when the
     * statement returns none.
     */
    OrderRefundDTO searchBcrmOrderRefundTodayTransactionTotalBySubagentStaff(@Param("condition") TransactionTotalCondition condition);

    /**
     * Refund form of the ByIsv pay total, taking the same TransactionTotalCondition.
     */
    OrderRefundDTO searchBcrmOrderRefundTodayTransactionTotalByIsv(@Param("condition") TransactionTotalCondition condition);

    /**
     * Merchant-login refund total, matching searchMerchantOrderPayTodayTransactionTotal on the pay
     * side.
     */
    OrderRefundDTO searchMerchantOrderRefundTodayTransactionTotal(@Param("condition") TransactionTotalCondition condition);

    //服务商 本人操作，已收款交易数量,金额（包含微信和服务商）
    /**
     * 今日全部交易数量,金额
     * 服务商登录
     */
    OrderPayDTO searchBcrmOrderPayTodayTransactionTotalBySelfAll(@Param("condition") TransactionTotalCondition condition);
    /**
     * Merchant-login twin of the BySelfAll pay total just above.
     */
    OrderPayDTO searchMerchantOrderPayTodayTransactionTotalBySelfAll(@Param("condition") TransactionTotalCondition condition);
    //服务商 本人操作，退款交易数量,金额（包含微信和服务商）
    OrderRefundDTO searchBcrmOrderRefundTodayTransactionTotalBySelfAll(@Param("condition") TransactionTotalCondition condition);
    /**
     * Merchant-login twin of the BySelfAll refund total just above.
     */
    OrderRefundDTO searchMerchantOrderRefundTodayTransactionTotalBySelfAll(@Param("condition") TransactionTotalCondition condition);

    /**
     * 昨日全部交易数量,金额
     * 服务商登录
     */
    List<TodayTransactionGroupDTO> searchBcrmTodayGroup(@Param("condition") TransactionGroupCondition condition);

    /**
     * 昨日已收款交易数量,金额
     * 代理商、代理商业务员登录
     */
    List<TodayTransactionGroupDTO> searchBcrmTodayGroupBySubagentStaff(@Param("condition") TransactionGroupCondition condition);

    /**
     * BySelfAll grouping variant; empty list, never null, when nothing matches.
     */
    List<TodayTransactionGroupDTO> searchBcrmTodayGroupBySelfAll(@Param("condition") TransactionGroupCondition condition);


    /**
     * 昨日全部交易数量,金额
     * 商户登录
     */
    List<TodayTransactionGroupDTO> searchMerchantTodayGroup(@Param("condition") TransactionGroupCondition condition);

    /**
     * Merchant-login BySelfAll grouping, one element per group.
     */
    List<TodayTransactionGroupDTO> searchMerchantTodayGroupBySelfAll(@Param("condition") TransactionGroupCondition condition);
    /**
     * 今日退款数量,金额
     */
    List<TodayTransactionGroupDTO> searchBcrmRefundTodayGroup(@Param("condition") TransactionGroupCondition condition);

    /**
     * Refund grouping for the BySubagentStaff variant.
     */
    List<TodayTransactionGroupDTO> searchBcrmRefundTodayGroupBySubagentStaff(@Param("condition") TransactionGroupCondition condition);

    /**
     * Refund grouping for the BySelfAll variant.
     */
    List<TodayTransactionGroupDTO> searchBcrmRefundTodayGroupBySelfAll(@Param("condition") TransactionGroupCondition condition);

    /**
     * Merchant-login refund grouping.
     */
    List<TodayTransactionGroupDTO> searchMerchantRefundTodayGroup(@Param("condition") TransactionGroupCondition condition);

    /**
     * Merchant-login BySelfAll refund grouping.
     */
    List<TodayTransactionGroupDTO> searchMerchantRefundTodayGroupBySelfAll(@Param("condition") TransactionGroupCondition condition);



    /**
     * Grouped pay figures read through the same "condition" parameter name.
     */
    List<TodayTransactionGroupDTO> orderPayByGroup(@Param("condition") TransactionGroupCondition condition);

    /**
     * AgentStaff variant of orderPayByGroup.
     */
    List<TodayTransactionGroupDTO> orderPayByGroupByAgentStaff(@Param("condition") TransactionGroupCondition condition);

    /**
     * SubAgentStaff variant of orderPayByGroup.
     */
    List<TodayTransactionGroupDTO> orderPayByGroupBySubAgentStaff(@Param("condition") TransactionGroupCondition condition);
}
