package com.brivitra.pay.impl;
import com.brivitra.constant.CjRespCode;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayExceptionCodeTypeEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.Result;
import com.brivitra.pay.PayService;
import com.brivitra.pay.constant.MicroPayStatusEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayThirdExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OrderIllegalAccessException;
import com.brivitra.pay.sal.response.PolyBaseResponse;
import com.brivitra.pay.sal.response.PolyMicropayResponse;
import com.brivitra.pay.sal.response.PolyRefundRefreshResponse;
import com.brivitra.pay.sal.response.PolyRefundResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;

@Service
public class PayServiceImpl implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);

    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderPayThirdMapper orderPayThirdMapper;
    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;
    @Autowired
    private AutoMerchantMapper merchantMapper;
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    @Autowired
    private AutoCompanyMapper companyMapper;
    @Autowired
    private AutoStoreMapper storeMapper;

    /**
     * 验证该管理员是否拥有操作该订单的权限
     *
     * @param orderMerchantId 订单对应商户
     * @param orderStaffId    订单对应商户员工
     * @param orderStoreId    订单对应门店
     * @param orderIsvId      订单对应服务商
     * @param orderAgentId    订单对应一级代理商
     * @param orderSubAgentId 订单对应二级代理商
     */
    private void operateOrderPermission(Long orderMerchantId, Long orderStaffId, Long orderStoreId, Long orderIsvId, Long orderAgentId, Long orderSubAgentId) {
        // The login staff is dereferenced directly, so it must already be set in the thread-local
        // for the current thread.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum viewRange = StaffThreadLocalUtils.getViewRange();
        Byte systemLevel = loginStaffDTO.getSystemLevel();

        // Access is granted only by one of the matching returns below. Any other combination of
        // platform, system level and view range falls through to the exception.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)) {
                if (MageViewRangeEnum.COMPANY_ALL.equals(viewRange)) {
                    if (Objects.equals(orderMerchantId, loginStaffDTO.getMerchantId())) {
                        return;
                    }
                } else if (MageViewRangeEnum.SELF_ALL.equals(viewRange)) {
                    // 如果门店id是-1，即不区分门店的订单，则看创建人是不是当前管理员
                    if (Objects.equals(-1L, orderStoreId)) {
                        if (Objects.equals(orderStaffId, loginStaffDTO.getStaffId())) {
                            return;
                        }
                    } else {
                        // For an order tied to a store, the store's creator must be the current
                        // staff member.
                        AutoStore store = storeMapper.selectByPrimaryKey(orderStoreId);
                        if (store.getCreator().equals(loginStaffDTO.getStaffId())) {
                            return;
                        }
                    }
                }
            } else if (SystemLevelEnum.STORE.value.equals(systemLevel)) {
                if (MageViewRangeEnum.COMPANY.equals(viewRange)) {
                     if (Objects.equals(orderStoreId, loginStaffDTO.getStoreId())){
                         return;
                     }

                } else if (MageViewRangeEnum.SELF.equals(viewRange)) {
                    if (Objects.equals(orderStaffId, loginStaffDTO.getStaffId())){
                        return;
                    }
                }
            }

        } else if (PlatformEnum.BCRM.value.equals(loginStaffDTO.getPlatform())) {

            // These branches call equals on the order's ids, so the isv, agent or sub-agent id
            // being compared must be non-null.
            if (MageViewRangeEnum.COMPANY.equals(viewRange)) {
                if (orderIsvId.equals(loginStaffDTO.getIsvId())) {
                    return;
                }
            } else if (MageViewRangeEnum.COMPANY_ALL.equals(viewRange)) {
                // An AGENT-level staff member is matched on the first-level agent id. Every other
                // level is matched on the sub-agent id.
                if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                    if (orderAgentId.equals(loginStaffDTO.getAgentId())) {
                        return;
                    }
                } else {
                    if (orderSubAgentId.equals(loginStaffDTO.getSubAgentId())) {
                        return;
                    }
                }
            } else if (MageViewRangeEnum.SELF_ALL.equals(viewRange)) {
                // Under SELF_ALL, the staff member may act as creator of the merchant or, failing
                // that, as creator of the sub-agent.
                AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderMerchantId);
                if (merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                    return;
                }

                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderSubAgentId);
                if (loginStaffDTO.getStaffId().equals(agent.getCreator())) {
                    return;
                }

            } else if (MageViewRangeEnum.SELF.equals(viewRange)) {
                AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderMerchantId);
                if (merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                    return;
                }
            }
        }
        throw new OrderIllegalAccessException();
    }


    /**
     * 校验版本号
     */
    private void checkVersion(String version) {
        // Only the exact string "V1.0" is accepted. Null and empty get their own message.
        if (!StringUtils.isEmpty(version)) {
            if (!"V1.0".equals(version)) {
                throw new OpenApiParameterException("版本号错误");
            }
        } else {
            throw new OpenApiParameterException("版本号不能为空");
        }
    }

    private void checkTradeNo(String appid, String outTradeNo) {
        AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
        // Uniqueness is per appid and out trade number pair, so the same out trade number is
        // allowed under a different appid.
        orderPayThirdExample.createCriteria().andAppidEqualTo(appid).andOutOrderNumEqualTo(outTradeNo);
        List<AutoOrderPayThird> thirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
        if (!CollectionUtils.isEmpty(thirdList)) {
            throw new OpenApiOrderNumberUniquenessException();
        }
    }

    private AutoMerchant getMerchantBySequenceNum(String sequenceNum) {
        AutoCompanyExample companyExample = new AutoCompanyExample();
        companyExample.createCriteria().andSequenceNumEqualTo(sequenceNum);
        List<AutoCompany> companyList = companyMapper.selectByExample(companyExample);
        if (CollectionUtils.isEmpty(companyList)) {
            throw new OpenApiParameterException("商户号错误");
        }

        AutoMerchantExample merchantExample = new AutoMerchantExample();
        // If several companies or merchants match, the first row returned is used.
        merchantExample.createCriteria().andCompanyIdEqualTo(companyList.get(0).getId());
        List<AutoMerchant> merchantList = merchantMapper.selectByExample(merchantExample);
        // An unknown sequence number is reported as a parameter error, but a company with no
        // merchant is reported as an unknown error.
        if (CollectionUtils.isEmpty(merchantList)) {
            throw new OpenApiUnknownErrorException("商户信息有误，请联系系统管理员");
        }
        return merchantList.get(0);
    }

    private void verifyOrderNumberUniqueness(String appid, String outTradeNo) {
        AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
        orderPayThirdExample.createCriteria().andAppidEqualTo(appid).andOutOrderNumEqualTo(outTradeNo);
        List<AutoOrderPayThird> thirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
        if (!CollectionUtils.isEmpty(thirdList)) {
            throw new OpenApiOrderNumberUniquenessException();
        }
    }

    private MicropPayResultDTO execMicropay(String authCode, AutoOrderPayWithBLOBs autoOrderPay) {
        Result<PolyMicropayResponse> response = new Result<>();
        try {
            response = toMicropay(authCode, autoOrderPay);
            if (!response.isSuccess()) {
                CjRespCode cjRespCode = CjRespCode.getCjRespCodeByCode(response.getErrCode());
                // NEED_QUERY codes mean the outcome is not known yet. The order is kept NOT_PAY
                // and the caller gets PAYING. Unlike the other not-paid paths, this path does not
                // call sendTimeoutStatusReverse.
                if (!Objects.isNull(cjRespCode) && PayExceptionCodeTypeEnum.NEED_QUERY.equals(cjRespCode.payExceptionCodeType)) {
                    updateOrderPay(autoOrderPay, RequestStatusEnum.SUCCESS.value, OrderPayStatusEnum.NOT_PAY.value, response.getErrMsg());
                    MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.PAYING.value, response.getErrMsg());
                    return dto;
                }
                updateOrderPay(autoOrderPay, RequestStatusEnum.SUCCESS.value, OrderPayStatusEnum.FAIL.value, response.getErrMsg());
                MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.FAIL.value, response.getErrMsg());
                return dto;
            }

            PolyMicropayResponse micropayResponse = response.getData();
            autoOrderPay.setPayChannelName(micropayResponse.getPayChannelName());
            autoOrderPay.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            autoOrderPay.setDiscount(micropayResponse.getDiscountFee());
            autoOrderPay.setUserAmount(micropayResponse.getRealPayFee());
            autoOrderPay.setMerchantAmount(micropayResponse.getPaidInFee());
            autoOrderPay.setTradeNumber(micropayResponse.getTransactionNumber());
            autoOrderPay.setIndexTradeNumber(this.getIndexNumber(micropayResponse.getTransactionNumber(), 4));
            Byte payStatus = convertPayStatus(micropayResponse.getStatus());
                autoOrderPay.setPayStatus(payStatus);
                // An empty pay time from the gateway leaves the end time null.
                autoOrderPay.setEndTime(StringUtils.isEmpty(micropayResponse.getPayTime()) ? null : strToDate(micropayResponse.getPayTime()));
            autoOrderPay.setUpdateTime(new Date());
            // A selective update writes only non-null fields, so a null end time leaves any stored
            // end time unchanged.
            orderPayMapper.updateByPrimaryKeySelective(autoOrderPay);

            // The gateway accepted the request but the payment is still pending, so the order is
            // passed on to sendTimeoutStatusReverse.
            if (OrderPayStatusEnum.NOT_PAY.value.equals(payStatus)) {
                this.sendTimeoutStatusReverse(autoOrderPay.getId());
            }

            MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, payStatus, null);
            return dto;
        } catch (HttpClientErrorException | ResourceAccessException e) {
            log.error("context:{}", e);
            if (e instanceof HttpClientErrorException) {
                String status = String.valueOf(((HttpClientErrorException) e).getRawStatusCode());
                log.info("接口返回状态码：{}", status);
                autoOrderPay.setUpdateTime(new Date());
                autoOrderPay.setErrorMessage("网络请求失败");
                // Only a status code starting with "4" marks both the request and the payment as
                // failed.
                if (status.startsWith("4")) {
                    updateOrderPay(autoOrderPay, RequestStatusEnum.FAIL.value, OrderPayStatusEnum.FAIL.value, "服务器繁忙,网络请求失败");
                    MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.FAIL.value, "服务器繁忙,网络请求失败");
                    return dto;
                }
            }

            // A ResourceAccessException, or a client error whose status does not start with "4",
            // leaves the payment outcome unknown. The order stays NOT_PAY and the caller gets
            // PAYING.
            updateOrderPay(autoOrderPay, RequestStatusEnum.UNKNOWN.value, OrderPayStatusEnum.NOT_PAY.value, "未知状态，需要发起查询请求");
            this.sendTimeoutStatusReverse(autoOrderPay.getId());
            MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.PAYING.value, "未知状态，需要发起查询请求");
            return dto;
        }
    }

    private RefundDTO execRefund(AutoOrderPayWithBLOBs autoOrderPay, AutoOrderRefund orderRefund) {
        RefundDTO refundDTO = new RefundDTO();
        BigDecimal amount = autoOrderPay.getAmount();
        List<AutoOrderRefund> refundList = getRefundList(autoOrderPay.getId());
        BigDecimal retiredAmount = getRetiredAmount(refundList);
        BigDecimal remainFee = amount.subtract(retiredAmount);
        BigDecimal refundFee = orderRefund.getAmount();
        // A refund larger than what is left throws before any remote call, so the NOT_REFUND start
        // value never survives. With 100.00 paid and 30.00 already refunded, 70.00 is left: a
        // 70.00 refund gives SUCCESS, 50.00 gives PART_REFUND, and 80.00 throws.
        if (remainFee.compareTo(refundFee) < 0) {
            throw new OpenApiUnknownErrorException("退款金额" + refundFee + "(元)" + "大于可退金额" + remainFee + "(元)，请重新确认");
        }
        Byte refundStatus = OrderPayRefundStatusEnum.NOT_REFUND.value;
        if (remainFee.compareTo(refundFee) > 0) {
            refundStatus = OrderPayRefundStatusEnum.PART_REFUND.value;
        }
        if (remainFee.compareTo(refundFee) == 0) {
            refundStatus = OrderPayRefundStatusEnum.SUCCESS.value;
        }

        Result<PolyRefundResponse> responseResult = new Result<>();
        try {
            responseResult = toRefund(autoOrderPay, orderRefund);
            if (responseResult.isSuccess()) {
                PolyRefundResponse refundResponse = responseResult.getData();
                // A successful call sets the refund's status from the gateway's own status, which
                // may be something other than SUCCESS.
                orderRefund.setRequestStatus(RequestStatusEnum.SUCCESS.value);
                orderRefund.setTradeRefundNumber(refundResponse.getRefundTransactionNumber());
                orderRefund.setIndexTradeRefundNumber(this.getIndexNumber(refundResponse.getRefundTransactionNumber(), 4));
                orderRefund.setStatus(convertRefundStatus(refundResponse.getStatus()));
                orderRefund.setDiscount(refundResponse.getRefundDiscountFee());
                orderRefund.setUserAmount(refundResponse.getRefundRealPayFee());
                orderRefund.setMerchantAmount(refundResponse.getRefundPaidInFee());
                orderRefund.setUpdateTime(new Date());

                orderRefundMapper.updateByPrimaryKeySelective(orderRefund);

                // The order's refund status changes only when the gateway reports the refund as
                // SUCCESS. Any other refund status saves the order with just a new update time.
                if (OrderRefundStatusEnum.SUCCESS.value.equals(orderRefund.getStatus())) {
                    autoOrderPay.setRefundStatus(refundStatus);
                }
                autoOrderPay.setUpdateTime(new Date());
                orderPayMapper.updateByPrimaryKeySelective(autoOrderPay);

                refundDTO = getRefundDTO(orderRefund, autoOrderPay, orderRefund.getStatus(), null);
            } else {
                // The request itself succeeded, so the request status is SUCCESS even though the
                // refund is marked FAIL.
                orderRefund.setRequestStatus(RequestStatusEnum.SUCCESS.value);
                orderRefund.setStatus(OrderRefundStatusEnum.FAIL.value);
                orderRefund.setErrorMessage(responseResult.getErrMsg());
                orderRefund.setUpdateTime(new Date());

                orderRefundMapper.updateByPrimaryKeySelective(orderRefund);
                refundDTO = getRefundDTO(orderRefund, autoOrderPay, OrderRefundStatusEnum.FAIL.value, responseResult.getErrMsg());
            }
        } catch (RestClientResponseException ex) {
            String status = String.valueOf(ex.getRawStatusCode());
            log.info("接口返回状态码：{}", status);
            if (status.startsWith("4")) {
                orderRefund.setRequestStatus(RequestStatusEnum.FAIL.value);
                orderRefund.setStatus(OrderRefundStatusEnum.FAIL.value);
                orderRefund.setErrorMessage("网络请求错误");
                orderRefund.setUpdateTime(new Date());

                orderRefundMapper.updateByPrimaryKeySelective(orderRefund);
                refundDTO = getRefundDTO(orderRefund, autoOrderPay, OrderRefundStatusEnum.FAIL.value, "网络请求错误");
            } else {
                refundDTO = getRefundDTO(orderRefund, autoOrderPay, OrderRefundStatusEnum.REFUNDING.value, "未知");
            }
        }

        return refundDTO;
    }

    private AutoOrderRefund execRefundRefresh(AutoOrderRefund orderRefund, Long orderPayId, String orderNumber, Long merchantId, String payChannelName) {
        // This runs before the remote query, so a failed merchant check sends no request.
        verifyAggMerchantNum(merchantId);

        Result<PolyRefundRefreshResponse> responseResult = toRefundRefresh(orderNumber, orderRefund.getRefundNumber(), merchantId);

        if (responseResult.isSuccess()) {
            PolyRefundRefreshResponse refundResponse = responseResult.getData();
            orderRefund.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            orderRefund.setPayChannelName(payChannelName);
            orderRefund.setStatus(convertRefundStatus(refundResponse.getStatus()));
            orderRefund.setDiscount(refundResponse.getRefundDiscountFee());
            orderRefund.setUserAmount(refundResponse.getRefundRealPayFee());
            orderRefund.setMerchantAmount(refundResponse.getRefundPaidInFee());
            orderRefund.setUpdateTime(new Date());

            orderRefundMapper.updateByPrimaryKeySelective(orderRefund);

            // 刷新完成后，更新父订单的refundStatus
            this.updateOrderFromRefundRefresh(orderPayId);


            return orderRefund;
        } else {
            // A failed query saves nothing and throws with the gateway message.
            throw new OpenApiUnknownErrorException("【查询失败】" + responseResult.getErrMsg());
        }
    }

    private AutoOrderPayWithBLOBs execReverse(AutoOrderPayWithBLOBs autoOrderPay) {
        // A cancelled order is rejected before the merchant check and the remote call, so it never
        // reaches the gateway again.
        if (OrderPayStatusEnum.CANCEL.value.equals(autoOrderPay.getPayStatus())) {
            throw new OpenApiUnknownErrorException("该订单已经撤单,不可重复操作");
        }

        // This runs before the remote reverse call, so a failed merchant check sends no request.
        verifyAggMerchantNum(autoOrderPay.getMerchantId());

        Result<PolyBaseResponse> responseResult = toReverse(autoOrderPay);

        if (responseResult.isSuccess()) {
            autoOrderPay.setPayStatus(OrderPayStatusEnum.CANCEL.value);
            autoOrderPay.setUpdateTime(new Date());

            orderPayMapper.updateByPrimaryKeySelective(autoOrderPay);

        } else {
            // On failure the order row is left untouched and the gateway message is passed to the
            // caller.
            throw new OpenApiUnknownErrorException(responseResult.getErrMsg());
        }
        return autoOrderPay;
    }
}
