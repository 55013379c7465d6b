package com.brivitra.management.sal;

import com.brivitra.management.sal.request.ConfigMerchantPayRequest;
import com.brivitra.management.sal.request.GetAliAuthUrlRequest;
import com.brivitra.management.sal.request.GetCompanyPayConfigRequest;
import com.brivitra.management.sal.request.GetPayChannelEnableInfoRequest;
import com.brivitra.management.sal.request.GetPlatformPayConfigRequest;
import com.brivitra.management.sal.request.GetValidPayChannelRequest;
import com.brivitra.management.sal.request.OriGetMchSignInfoRequest;
import com.brivitra.management.sal.request.OriGetMchSignResultRequest;
import com.brivitra.management.sal.request.OriGetTemplateRequest;
import com.brivitra.management.sal.request.OriMchSignCommitRequest;
import com.brivitra.management.sal.request.OriMchSignModifyRequest;
import com.brivitra.management.sal.request.SearchMerchantSignInfoRequest;
import com.brivitra.management.sal.request.WxSignAuditRequest;
import com.brivitra.management.sal.request.WxSignConfigRequest;
import com.brivitra.management.sal.response.CompanyPayConfigResponse;
import com.brivitra.management.sal.response.MerchantSignInfoListResponse;
import com.brivitra.management.sal.response.OriMchSignInfoResponse;
import com.brivitra.management.sal.response.OriMchSignResultResponse;
import com.brivitra.management.sal.response.OriMchSignTemplateResponse;
import com.brivitra.management.sal.response.PayChannelEnableInfoResponse;
import com.brivitra.management.sal.response.PayConfigResponse;
import com.brivitra.management.sal.response.ValidPayChannelResponse;
import com.brivitra.management.sal.response.WxAuditResultResponse;
import com.brivitra.microservice.common.PageResponse;

import java.util.List;

/**
 * <p>
 * 聚合进件请求接口
 * </p>
 *
 */
public interface AggregationSignInterface {

    /**
     * 搜索商户签约信息列表(分页)
     * @param request
     * @return
     */
    PageResponse<MerchantSignInfoListResponse> searchMerchantSignInfo(SearchMerchantSignInfoRequest request);

    /**
     * 获取签约模板
     * @param request
     * @return
     */
    OriMchSignTemplateResponse getTemplate(OriGetTemplateRequest request);

    /**
     * 提交签约申请
     * @param request
     * @return
     */
    Boolean commit(OriMchSignCommitRequest request);

    /**
     * 修改签约申请
     * @param request
     * @return
     */
    Boolean modify(OriMchSignModifyRequest request);

    /**
     * 获取签约审核结果
     * @param request
     * @return
     */
    OriMchSignResultResponse getResult(OriGetMchSignResultRequest request);

    /**
     * 获取签约所有信息
     * @param request
     * @return
     */
    OriMchSignInfoResponse get(OriGetMchSignInfoRequest request);

    /**
     * 获取支付宝的授权url
     * @param request
     * @return
     */
    String getAliAuthUrl(GetAliAuthUrlRequest request);

    /**
     * 微信签约审核
     * @param request
     * @return
     */
    WxAuditResultResponse wxSignAudit(WxSignAuditRequest request);

    /**
     * 微信签约配置
     * @param request
     * @return
     */
    Boolean wxSignConfig(WxSignConfigRequest request);

    /**
     * 获取官方支付通道配置
     * @param request
     * @return
     */
    PayConfigResponse getPlatformPayConfig(GetPlatformPayConfigRequest request);

    /**
     * 获取公司支付通道配置
     * @param request
     * @return
     */
    CompanyPayConfigResponse getCompanyPayConfig(GetCompanyPayConfigRequest request);

    /**
     * 获取有效支付通道
     * @param request
     * @return
     */
    ValidPayChannelResponse getValidPayChannel(GetValidPayChannelRequest request);

    /**
     * 配置商户支付通道
     * @param request
     */
    void setPayConfig(ConfigMerchantPayRequest request);

    /**
     * 获取官方渠道信息和商户支付配置信息
     * @param request
     * @return
     */
    List<PayChannelEnableInfoResponse> getPayChannelEnableInfo(GetPayChannelEnableInfoRequest request);
}
