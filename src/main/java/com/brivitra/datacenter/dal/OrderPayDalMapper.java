/*
 * Declares the MyBatis queries for the paid-order list, search by order number, and download.
 * Every method binds its argument under the name "orderPayListCondition", whichever of the three
 * condition types it takes. The mapped statements must therefore address fields as
 * orderPayListCondition.x, and renaming the @Param breaks them. Each list query is matched by an
 * int count over the same condition type and login variant, so a caller can fetch a total beside
 * the rows. An int result cannot hold null, so a count statement returning no value makes MyBatis
 * throw instead of yielding 0.
 */
package com.brivitra.datacenter.dal;

import com.brivitra.datacenter.dal.condition.OrderPayListByIndexOrderNumberCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListDownloadCondition;
import com.brivitra.datacenter.dal.dto.OrderPayDownloadDTO;
import com.brivitra.datacenter.dal.dto.OrderPayQueryListDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 账单管理，已收款订单mapper
 */
public interface OrderPayDalMapper {

    /**
     * 已收款订单列表数据总量
     */
    int countMerchantOrderPay(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 普通業務員已收款订单列表数据总量
     */
    int countMerchantOrderPayByGeneralStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);
    /**
     * 服务商已收款列表数据总量
     */
    int countBcrmOrderPay(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);
    /**
     * 代理商、代理商业务员、商户已收款列表数据总量
     */
    int countBcrmOrderPayBySubagentStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);
    /**
     * 服务商直连已收款列表数据总量
     */
    int countBcrmOrderPayByIsv(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 代理商，子代理商直连已收款列表数据总量
     */
    int countBcrmOrderPayByAgentGeneralStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);
    /**
     * 已收款列表商户登录
     */
    List<OrderPayQueryListDTO> searchMerchantOrderPayList(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 已收款列表商户登录
     */
    List<OrderPayQueryListDTO> searchMerchantOrderPayListByGeneralStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 已收款列表服务商登录
     */
    List<OrderPayQueryListDTO> searchBcrmOrderPayList(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 已收款列表 代理商、代理商业务员、商户登录
     */
    List<OrderPayQueryListDTO> searchBcrmOrderPayBySubagentStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 已收款列表 服务商登录
     */
    List<OrderPayQueryListDTO> searchBcrmOrderPayListByIsv(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 全部已收款列表
     * 代理商登录，仅查直连
     */
    List<OrderPayQueryListDTO> searchBcrmOrderPayListByAgentGeneralStaff(@Param("orderPayListCondition") OrderPayListCondition orderPayListCondition);

    /**
     * 已收款订单列表数据总量 商户订单号搜索
     */
    int countMerchantOrderPayListByIndexOrderNumber(@Param("orderPayListCondition") OrderPayListByIndexOrderNumberCondition orderPayListCondition);

    /**
     * Count twin of searchMerchantOrderPayListByIndexOrderNumberByGeneralStaff, taking the same
     * OrderPayListByIndexOrderNumberCondition.
     */
    int countMerchantOrderPayListByIndexOrderNumberByGeneralStaff(@Param("orderPayListCondition") OrderPayListByIndexOrderNumberCondition orderPayListCondition);

    /**
     * 已收款订单列表 商户订单号搜索
     */
    List<OrderPayQueryListDTO> searchMerchantOrderPayListByIndexOrderNumber(@Param("orderPayListCondition") OrderPayListByIndexOrderNumberCondition orderPayListCondition);

    /**
     * GeneralStaff variant of the order-number search; returns an empty list, not null, when
     * nothing matches.
     */
    List<OrderPayQueryListDTO> searchMerchantOrderPayListByIndexOrderNumberByGeneralStaff(@Param("orderPayListCondition") OrderPayListByIndexOrderNumberCondition orderPayListCondition);

    /**
     * 已收款订单列表  下载
     */
    List<OrderPayDownloadDTO> searchMerchantOrderPayDownload(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * Count twin of searchMerchantOrderPayDownload; both take OrderPayListDownloadCondition, so
     * the same filters feed total and rows.
     */
    int countMerchantOrderPayDownload(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * GeneralStaff variant of the merchant download list.
     */
    List<OrderPayDownloadDTO> searchMerchantOrderPayDownloadByGeneralStaff(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * Count twin of searchMerchantOrderPayDownloadByGeneralStaff.
     */
    int countMerchantOrderPayDownloadByGeneralStaff(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);
    /**
     * 已收款订单列表  下载
     * 服务商、代理商、代理商业务员、商户登录
     */
    List<OrderPayDownloadDTO> searchBcrmOrderPayDownload(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * 已收款订单-服务商登录
     */
    List<OrderPayDownloadDTO> searchBcrmOrderPayDownloadByIsv(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * Count twin of searchBcrmOrderPayDownload over the same download condition.
     */
    int countBcrmOrderPayDownload(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * Count twin of searchBcrmOrderPayDownloadByIsv.
     */
    int countBcrmOrderPayDownloadByIsv(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);


    /**
     * GeneralStaff variant of the Bcrm download list; each row maps to one OrderPayDownloadDTO.
     */
    List<OrderPayDownloadDTO> searchBcrmOrderPayDownloadByGeneralStaff(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);

    /**
     * Count twin of searchBcrmOrderPayDownloadByGeneralStaff.
     */
    int countBcrmOrderPayDownloadByGeneralStaff(@Param("orderPayListCondition") OrderPayListDownloadCondition orderPayListCondition);
}
