/*
 * Declares the MyBatis queries for the refund-order list, search by refund number, and download.
 * Every method binds its argument under the name "orderRefundListCondition", whether it is an
 * OrderRefundListCondition, a RefundListByIndexRefundNumberCondition or an
 * OrderRefundListDownloadCondition. Statements must therefore reach fields through that prefix.
 * Each list query is matched by an int count over the same condition type and login variant
 * (merchant, GeneralStaff, Bcrm, ByIsv, BySubagentStaff, ByAgentGeneralStaff), letting a caller
 * fetch a total alongside the rows. List methods return an empty list on no match. Count methods
 * return a primitive int, so a null result from their statement makes MyBatis throw rather than
 * give 0.
 */
package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.OrderRefundListCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListDownloadCondition;
import com.brivitra.datacenter.dal.condition.RefundListByIndexRefundNumberCondition;
import com.brivitra.datacenter.dal.dto.OrderRefundDownloadDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundQueryListDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 账单管理 退款订单列表
 */
public interface OrderRefundDalMapper {
    /**
     * 退款订单列表 商户登录 总数
     */
    int countMerchantOrderRefund(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * Count twin of searchMerchantOrderRefundListByGeneralStaff over the same
     * OrderRefundListCondition.
     */
    int countMerchantOrderRefundByGeneralStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);
    /**
     * Count twin of searchBcrmOrderRefundListByIsv.
     */
    int countBcrmOrderRefundByIsv(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);
    /**
     * Count twin of searchBcrmOrderRefundListBySubagentStaff.
     */
    int countBcrmOrderRefundBySubagentStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);
    /**
     * 退款订单列表 服务商登录 总数
     */
    int countBcrmOrderRefund(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 退款订单列表 代理商登录 总数
     */
    int countBcrmOrderRefundByAgentGeneralStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);
    /**
     * 退款订单列表 商户登录
     */
    List<OrderRefundQueryListDTO> searchMerchantOrderRefundList(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);
    /**
     * 退款订单列表 商户登录
     */
    List<OrderRefundQueryListDTO> searchMerchantOrderRefundListByGeneralStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 退款订单列表 商户登录 退款单号搜索
     */
    List<OrderRefundQueryListDTO> searchMerchantOrderRefundListByIndexRefundNumber(@Param("orderRefundListCondition") RefundListByIndexRefundNumberCondition orderRefundListCondition);

    /**
     * 退款订单列表 商户登录 退款单号搜索 总数
     */
    int countMerchantOrderRefundListByIndexRefundNumber(@Param("orderRefundListCondition") RefundListByIndexRefundNumberCondition orderRefundListCondition);

    /**
     * GeneralStaff variant of the refund-number search; empty list, not null, when nothing
     * matches.
     */
    List<OrderRefundQueryListDTO> searchMerchantOrderRefundListByIndexRefundNumberByGeneralStaff(@Param("orderRefundListCondition") RefundListByIndexRefundNumberCondition orderRefundListCondition);

    /**
     * Count twin of searchMerchantOrderRefundListByIndexRefundNumberByGeneralStaff; it takes the
     * same RefundListByIndexRefundNumberCondition.
     */
    int countMerchantOrderRefundListByIndexOrderNumberByGeneralStaff(@Param("orderRefundListCondition") RefundListByIndexRefundNumberCondition orderRefundListCondition);

    /**
     * 退款订单列表 服务商登录
     */
    List<OrderRefundQueryListDTO> searchBcrmOrderRefundListByIsv(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 退款订单列表 服务商登录
     */
    List<OrderRefundQueryListDTO> searchBcrmOrderRefundList(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 退款订单列表 代理商、代理商业务员、商户登录
     */
    List<OrderRefundQueryListDTO> searchBcrmOrderRefundListBySubagentStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 全部退款订单列表
     * 代理商登录，仅查直连
     */
    List<OrderRefundQueryListDTO> searchBcrmOrderRefundListByAgentGeneralStaff(@Param("orderRefundListCondition") OrderRefundListCondition orderRefundListCondition);

    /**
     * 退款订单，下载订单
     */
    List<OrderRefundDownloadDTO> searchMerchantOrderRefundDownload(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * Count twin of searchMerchantOrderRefundDownload; both take OrderRefundListDownloadCondition,
     * so total and rows use one filter set.
     */
    int countMerchantOrderRefundDownload(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * GeneralStaff variant of the merchant refund download, one OrderRefundDownloadDTO per row.
     */
    List<OrderRefundDownloadDTO> searchMerchantOrderRefundDownloadByGeneralStaff(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * Count twin of searchMerchantOrderRefundDownloadByGeneralStaff.
     */
    int countMerchantOrderRefundDownloadByGeneralStaff(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);
    /**
     * 退款订单列表  下载
     * 服务商、代理商、代理商业务员、商户登录
     */
    List<OrderRefundDownloadDTO> searchBcrmOrderRefundDownload(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * 退款订单列表 服务商登录
     */
    List<OrderRefundDownloadDTO> searchBcrmOrderRefundDownloadByIsv(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * Count twin of searchBcrmOrderRefundDownload.
     */
    int countBcrmOrderRefundDownload(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * Count twin of searchBcrmOrderRefundDownloadByIsv.
     */
    int countBcrmOrderRefundDownloadByIsv(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * AgentGeneralStaff variant of the Bcrm refund download.
     */
    List<OrderRefundDownloadDTO> searchBcrmOrderRefundDownloadByAgentGeneralStaff(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);

    /**
     * Count twin of searchBcrmOrderRefundDownloadByAgentGeneralStaff; a null result throws instead
     * of returning 0.
     */
    int countBcrmOrderRefundDownloadByAgentGeneralStaff(@Param("orderRefundListCondition") OrderRefundListDownloadCondition orderRefundListCondition);
}
