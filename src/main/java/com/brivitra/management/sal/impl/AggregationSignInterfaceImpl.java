/*
 * Forwards each sign-up and pay-channel operation to RequestUtils.doAggPost, passing a fixed
 * relative endpoint path, the caller's request object unchanged, and a Jackson TypeReference for
 * the expected result. The TypeReference binds the generic result of doAggPost to each method's
 * declared return type, so no casts are needed. Apart from the injected RequestUtils, the class
 * holds no state. No method calls another, and no call order is required. The class adds no
 * validation, defaults or error handling, so whatever doAggPost returns or throws reaches the
 * caller as is.
 */
package com.brivitra.management.sal.impl;

import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.management.sal.AggregationSignInterface;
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
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 聚合进件请求
 * </p>
 *
 */
@Service
public class AggregationSignInterfaceImpl implements AggregationSignInterface {

    //搜索商户签约信息列表
    private static final String API_SEARCH_MERCHANT_SIGN_INFO = "/v2/original-merchant-sign/search-sign-info";
    //获取签约模板
    private static final String API_GET_TEMPLATE = "/v2/original-merchant-sign/template";
    //提交签约申请
    private static final String API_COMMIT = "/v2/original-merchant-sign/commit";
    //修改商户签约信息
    private static final String API_MODIFY = "/v2/original-merchant-sign/modify";
    //获取签约审核结果
    private static final String API_GET_RESULT = "/v2/original-merchant-sign/get-result";
    //获取签约所有信息
    private static final String API_GET_INFO = "/v2/original-merchant-sign/get";
    //获取支付宝的授权url
    private static final String API_GET_ALI_AUTH_URL = "/v2/original-merchant-sign/ali/get-auth-url";
    //微信签约审核
    private static final String API_WX_SIGN_AUDIT = "/v2/original-merchant-sign/wx/audit";
    //微信签约配置
    private static final String API_WX_SIGN_CONFIG = "/v2/original-merchant-sign/wx/config";
    //获取官方支付通道配置
    private static final String API_GET_PAY_CONFIG = "/v2/original-merchant-sign/config/get-pay-config";
    //获取公司支付通道配置
    private static final String API_GET_COMPANY_CONFIG = "/v2/original-merchant-sign/config/get-merchant-config";
    //获取有效支付通道
    private static final String API_GET_VALID_PAYCHANNEL = "/v2/original-merchant-sign/config/get-valid-paychannel";
    //配置商户支付通道
    private static final String API_CONFIG_PAY_CONFIG = "/v2/original-merchant-sign/config/config-merchant-pay";
    //获取官方渠道信息和商户支付配置信息
    private static final String API_GET_CHANNEL_ENABLE_INFO = "/v2/original-merchant-sign/config/get-channel-info";

    /**
     * One RequestUtils instance serves all fourteen endpoints. It is field-injected, so it is only
     * set once Spring has built this service.
     */
    @Autowired
    private RequestUtils requestUtils;


    @Override
    public PageResponse<MerchantSignInfoListResponse> searchMerchantSignInfo(SearchMerchantSignInfoRequest request) {
        // An anonymous TypeReference subclass keeps the full generic type
        // PageResponse<MerchantSignInfoListResponse> at runtime, which a plain Class object
        // cannot. This lets the page items be decoded as MerchantSignInfoListResponse.
        return requestUtils.doAggPost(API_SEARCH_MERCHANT_SIGN_INFO, request, new TypeReference<PageResponse<MerchantSignInfoListResponse>>() {});
    }

    @Override
    public OriMchSignTemplateResponse getTemplate(OriGetTemplateRequest request) {
        // The template is decoded straight into OriMchSignTemplateResponse; nothing is added to or
        // removed from the request first.
        return requestUtils.doAggPost(API_GET_TEMPLATE, request, new TypeReference<OriMchSignTemplateResponse>() {});
    }

    @Override
    public Boolean commit(OriMchSignCommitRequest request) {
        // Commit sends a new application. The Boolean is returned exactly as decoded, with no
        // default if it is absent.
        return requestUtils.doAggPost(API_COMMIT, request, new TypeReference<Boolean>() {});
    }

    @Override
    public Boolean modify(OriMchSignModifyRequest request) {
        // Modify follows the same pattern as commit but posts to the modify path with its own
        // request type, so the two endpoints must not be swapped when adding fields.
        return requestUtils.doAggPost(API_MODIFY, request, new TypeReference<Boolean>() {});
    }

    @Override
    public OriMchSignResultResponse getResult(OriGetMchSignResultRequest request) {
        // The audit outcome is fetched here, separately from get, which posts to the
        // full-information path.
        return requestUtils.doAggPost(API_GET_RESULT, request, new TypeReference<OriMchSignResultResponse>() {});
    }

    @Override
    public OriMchSignInfoResponse get(OriGetMchSignInfoRequest request) {
        // Despite its short name, this method maps to API_GET_INFO, the path ending in /get, and
        // returns the complete sign-up record.
        return requestUtils.doAggPost(API_GET_INFO, request, new TypeReference<OriMchSignInfoResponse>() {});
    }

    @Override
    public String getAliAuthUrl(GetAliAuthUrlRequest request) {
        // The result type is String, so the decoded payload is the authorization URL itself and is
        // not wrapped in an object.
        return requestUtils.doAggPost(API_GET_ALI_AUTH_URL, request, new TypeReference<String>() {});
    }

    @Override
    public WxAuditResultResponse wxSignAudit(WxSignAuditRequest request) {
        // The result is held in a local variable before it is returned, which behaves the same as
        // returning the call directly.
        WxAuditResultResponse response = requestUtils.doAggPost(API_WX_SIGN_AUDIT, request, new TypeReference<WxAuditResultResponse>() {});
        return response;
    }
    @Override
    public Boolean wxSignConfig(WxSignConfigRequest request) {
        // The WeChat configuration result comes back as a boxed Boolean, decoded the same way as
        // commit and modify.
        return requestUtils.doAggPost(API_WX_SIGN_CONFIG, request, new TypeReference<Boolean>() {});
    }

    @Override
    public PayConfigResponse getPlatformPayConfig(GetPlatformPayConfigRequest request) {
        // This method reads the platform-wide channel configuration. getCompanyPayConfig reads the
        // per-company configuration from a different path.
        return requestUtils.doAggPost(API_GET_PAY_CONFIG, request, new TypeReference<PayConfigResponse>() {});
    }

    @Override
    public CompanyPayConfigResponse getCompanyPayConfig(GetCompanyPayConfigRequest request) {
        return requestUtils.doAggPost(API_GET_COMPANY_CONFIG, request, new TypeReference<CompanyPayConfigResponse>() {});
    }

    @Override
    public ValidPayChannelResponse getValidPayChannel(GetValidPayChannelRequest request) {
        // The valid channels are decoded into a single ValidPayChannelResponse, not a list.
        return requestUtils.doAggPost(API_GET_VALID_PAYCHANNEL, request, new TypeReference<ValidPayChannelResponse>() {});
    }

    @Override
    public void setPayConfig(ConfigMerchantPayRequest request) {
        // The method returns void, so null is passed instead of a TypeReference and the result of
        // doAggPost is discarded. The call is made only for its effect on the merchant's channel
        // configuration.
        requestUtils.doAggPost(API_CONFIG_PAY_CONFIG, request, null);
    }

    @Override
    public List<PayChannelEnableInfoResponse> getPayChannelEnableInfo(GetPayChannelEnableInfoRequest request) {
        // The TypeReference names List<PayChannelEnableInfoResponse>, so each element is decoded
        // into that type rather than left untyped.
        return requestUtils.doAggPost(API_GET_CHANNEL_ENABLE_INFO, request, new TypeReference<List<PayChannelEnableInfoResponse>>() {});
    }

}
