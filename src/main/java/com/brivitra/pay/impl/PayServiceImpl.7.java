package com.brivitra.pay.impl;

import com.brivitra.constant.ConfigConstant;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.pay.event.DefaultTransactionEventProvider;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OpenApplicationException;
import com.brivitra.pay.sal.request.PolyRefundRequest;
import com.brivitra.util.SequenceGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Lookups and record builders for pay and refund handling; staff and store ids of null or -1 are
 * treated as absent.
 */
@Service
public class PayServiceImpl implements PayService {


    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderPayThirdMapper orderPayThirdMapper;
    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;
    @Autowired
    private AutoMerchantMapper merchantMapper;
    @Autowired
    private AutoCompanyMapper companyMapper;
    @Autowired
    private AutoStaffMapper staffMapper;
    @Autowired
    private AutoStoreMapper storeMapper;
    @Autowired
    private AutoOpenApplicationMapper openApplicationMapper;
    @Autowired
    private CompanyService companyService;

    @Autowired
    private SequenceGenerator sequenceGenerator;
    @Autowired
    private ConfigConstant configConstant;

    @Autowired
    private DefaultTransactionEventProvider defaultTransactionEventProvider;

    /**
     * @Description 超时状态刷新
     */
    private void sendTimeoutStatusReverse(Long orderId) {
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderId);
        // The refresh event always carries MICROPAY as pay type, whatever the order's own type.
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.MICROPAY.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);
    }

    private String getCompanyName(Long id){
        AutoCompany company = companyService.get(id);
        return company.getName();
    }

    private String getIndexNumber(String orderNumber, int lastLength) {
        if (StringUtils.isEmpty(orderNumber)) {
            return null;
        }

        int endIndex = orderNumber.length();
        // Keeps at most lastLength trailing characters: "ABC12345" with 4 gives "2345", with 20
        // the whole string. Null or empty input returns null.
        int beginIndex = lastLength > endIndex ? 0 : endIndex - lastLength;
        return orderNumber.substring(beginIndex, endIndex);
    }

    private AutoMerchant getMerchantByMerchantNo(String merchantNo) {
        AutoCompanyExample companyExample = new AutoCompanyExample();
        companyExample.createCriteria().andSequenceNumEqualTo(merchantNo);
        List<AutoCompany> companyList = companyMapper.selectByExample(companyExample);

        // A missing company throws OpenApiParameterException; the later failures throw
        // OpenApiUnknownErrorException. The first matching company is used.
        if (CollectionUtils.isEmpty(companyList)) {
            throw new OpenApiParameterException("未找到公司记录，请联系管理员");
        }
        AutoCompany company = companyList.get(0);
        // The company must carry an aggregate merchant number before its merchant row is looked
        // up.
        if (StringUtils.isEmpty(company.getAggMerchantNum())) {
            throw new OpenApiUnknownErrorException("未找到聚合商户号，请确认是否已进件");
        }
        AutoMerchantExample merchantExample = new AutoMerchantExample();
        merchantExample.createCriteria().andCompanyIdEqualTo(company.getId());
        List<AutoMerchant> merchantList = merchantMapper.selectByExample(merchantExample);
        if (CollectionUtils.isEmpty(merchantList)) {
            throw new OpenApiUnknownErrorException("商户信息有误，请联系系统管理员");
        }
        // When several merchants share the company, the first one returned is used.
        return merchantList.get(0);
    }

    private void verifyMerchantStatus(AutoMerchant merchant) {
        // Disabled is checked before deleted, so a merchant that is both is reported as disabled.
        if (IsDisabledEnum.YES.value.equals(merchant.getIsDisabled())) {
            throw new OpenApiUnknownErrorException("商户已被禁用，请联系管理员");
        }
        if (IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())) {
            throw new OpenApiUnknownErrorException("商户已被删除，请联系管理员");
        }
    }

    private AutoOpenApplication getOpenApplication(String appid, Long companyId) {
        AutoOpenApplicationExample openApplicationExample = new AutoOpenApplicationExample();
        // The appid must belong to the given company; an appid registered under another company
        // throws OpenApplicationException.
        openApplicationExample.createCriteria().andAppidEqualTo(appid).andCompanyIdEqualTo(companyId);
        List<AutoOpenApplication> openApplicationList = openApplicationMapper.selectByExample(openApplicationExample);

        if (CollectionUtils.isEmpty(openApplicationList)) {
            throw new OpenApplicationException();
        }
        return openApplicationList.get(0);
    }

    private AutoOrderPayWithBLOBs initOrderPay(Long isvId, Long agentId, Long subAgentId, Long merchantId, Long staffId, BigDecimal totalFee, String body,
                                               String detail, String attach, Byte payTerminal, Byte payType, Byte requestStatus, Byte payEntry, Byte payStatus) {
        AutoOrderPayWithBLOBs autoOrderPay = new AutoOrderPayWithBLOBs();
        autoOrderPay.setIsvId(isvId);
        autoOrderPay.setAgentId(agentId);
        autoOrderPay.setSubAgentId(subAgentId);
        autoOrderPay.setMerchantId(merchantId);
        autoOrderPay.setStaffId(staffId);
        autoOrderPay.setAmount(totalFee);
        autoOrderPay.setBody(body);
        autoOrderPay.setDetail(detail);
        autoOrderPay.setAttach(attach);

        String orderNumber = sequenceGenerator.getOrderSequenceNumber();
        autoOrderPay.setOrderNumber(orderNumber);
        // The index number is the last four characters of the generated order number, e.g.
        // "AB12CD34" gives "CD34".
        autoOrderPay.setIndexOrderNumber(orderNumber.substring(orderNumber.length() - 4));
        autoOrderPay.setPayTerminal(payTerminal);
        autoOrderPay.setPayType(payType);
        autoOrderPay.setRequestStatus(requestStatus);
        autoOrderPay.setPayEntry(payEntry);
        autoOrderPay.setPayStatus(payStatus);
        autoOrderPay.setCreateTime(new Date());
        autoOrderPay.setUpdateTime(new Date());

        // The row is inserted here, so each call to initOrderPay persists a new order before the
        // caller gets the object back.
        orderPayMapper.insertSelective(autoOrderPay);
        return autoOrderPay;
    }

    private void initOrderPayThird(String appid, Long id, String outTradeNo, String callBackUrl) {
        AutoOrderPayThird orderPayThird = new AutoOrderPayThird();
        orderPayThird.setAppid(appid);
        orderPayThird.setOrderPayId(id);
        orderPayThird.setOutOrderNum(outTradeNo);
        orderPayThird.setCallbackUrl(callBackUrl);
        orderPayThird.setUpdateTime(new Date());
        orderPayThird.setCreateTime(new Date());
        orderPayThirdMapper.insertSelective(orderPayThird);
    }

    private PolyRefundRequest getPolyRefundRequest(String orderNumber, String outRefundNum, BigDecimal totalFee, BigDecimal refundFee, Long payMerchantId) {
        PolyRefundRequest polyRefundRequest = new PolyRefundRequest();
        polyRefundRequest.setOutOrderNumber(orderNumber);
        polyRefundRequest.setOutRefundNumber(outRefundNum);
        polyRefundRequest.setRefundDesc("退款");
        polyRefundRequest.setTransactionFee(totalFee);
        polyRefundRequest.setRefundFee(refundFee);
        // Null when no merchant row exists for payMerchantId.
        polyRefundRequest.setMerchantNo(getChannelMerchantNoByMerchantId(payMerchantId));
        polyRefundRequest.setAppid(configConstant.getAppid());
        // A fresh 10-letter random nonce for each request.
        polyRefundRequest.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        // The signature is computed from the fields set so far, so every field must be set before
        // this line; only the sign itself follows.
        String sign = SignatureUtils.sign(polyRefundRequest, configConstant.getSecret());
        polyRefundRequest.setSign(sign);
        return polyRefundRequest;
    }

    private List<OrderRefundInfoDTO> getOrderRefundNumber(Long id) {
        AutoOrderRefundExample orderRefundExample = new AutoOrderRefundExample();
        orderRefundExample.createCriteria().andOrderIdEqualTo(id);

        List<AutoOrderRefund> autoOrderRefundList = orderRefundMapper.selectByExample(orderRefundExample);

        List<OrderRefundInfoDTO> orderRefundNumber = new ArrayList<>();
        if (!CollectionUtils.isEmpty(autoOrderRefundList)) {
            // Reverses the mapper's list in place, so the DTOs come out in the opposite of query
            // order.
            Collections.reverse(autoOrderRefundList);
            // Each entry costs one more order lookup, plus staff and store lookups when those ids
            // are set.
            autoOrderRefundList.forEach(
                    autoOrderRefund -> orderRefundNumber.add(getRefundNumber(autoOrderRefund))
            );
        }
        return orderRefundNumber;
    }

    private BigDecimal getRefundAmount(Long id) {
        AutoOrderRefundExample orderRefundExample = new AutoOrderRefundExample();
        orderRefundExample.createCriteria().andOrderIdEqualTo(id).andStatusEqualTo(OrderRefundStatusEnum.REFUNDING.value);
        // or() adds a second criteria group, so rows match when this order's refund is REFUNDING
        // or SUCCESS; refunds in any other status are left out of the sum.
        orderRefundExample.or().andOrderIdEqualTo(id).andStatusEqualTo(OrderRefundStatusEnum.SUCCESS.value);
        List<AutoOrderRefund> autoOrderRefundList = orderRefundMapper.selectByExample(orderRefundExample);

        // Starting from zero means an order with no matching refunds yields 0, not null. Example:
        // 10.00 REFUNDING plus 5.50 SUCCESS gives 15.50.
        BigDecimal refundAmount = new BigDecimal("0");
        if (!CollectionUtils.isEmpty(autoOrderRefundList)) {
            for (AutoOrderRefund autoOrderRefund : autoOrderRefundList) {
                refundAmount = refundAmount.add(autoOrderRefund.getAmount());
            }
        }
        return refundAmount;
    }

    private OrderRefundInfoDTO getRefundNumber(AutoOrderRefund autoOrderRefund) {
        OrderRefundInfoDTO orderRefundInfoDTO = new OrderRefundInfoDTO();
        AutoOrderPay orderPay = orderPayMapper.selectByPrimaryKey(autoOrderRefund.getOrderId());
        orderRefundInfoDTO.setId(autoOrderRefund.getId());
        orderRefundInfoDTO.setStatus(autoOrderRefund.getStatus());
        orderRefundInfoDTO.setRefundTime(autoOrderRefund.getEndTime());
        orderRefundInfoDTO.setCreateTime(autoOrderRefund.getCreateTime());
        orderRefundInfoDTO.setRefundNumber(autoOrderRefund.getRefundNumber());
        orderRefundInfoDTO.setOrderNumber(orderPay.getOrderNumber());
        orderRefundInfoDTO.setAmount(autoOrderRefund.getAmount());

        orderRefundInfoDTO.setPayEntry(orderPay.getPayEntry());
        orderRefundInfoDTO.setPayTerminal(autoOrderRefund.getRefundTerminal());

        // Both null and -1 mean the refund has no staff; a staff id with no matching row leaves
        // staffName unset.
        if (null != autoOrderRefund.getStaffId() && -1 != autoOrderRefund.getStaffId()) {
            AutoStaff autoStaff = staffMapper.selectByPrimaryKey(autoOrderRefund.getStaffId());
            if (!Objects.isNull(autoStaff)) {
                orderRefundInfoDTO.setStaffName(autoStaff.getName());
            }
        }

        // Same null/-1 rule for the store; the name shown is the name of the store's company.
        if (null != autoOrderRefund.getStoreId() && -1 != autoOrderRefund.getStoreId()) {
            AutoStore autoStore = storeMapper.selectByPrimaryKey(autoOrderRefund.getStoreId());
            orderRefundInfoDTO.setStoreName(getCompanyName(autoStore.getCompanyId()));
        }

        return orderRefundInfoDTO;
    }

    private OrderPayInfoDTO getOrderInfo(AutoOrderPayWithBLOBs autoOrderPay) {
        OrderPayInfoDTO orderPayInfoDTO = new OrderPayInfoDTO();
        orderPayInfoDTO.setId(autoOrderPay.getId());
        orderPayInfoDTO.setStatus(autoOrderPay.getPayStatus());
        orderPayInfoDTO.setPayTime(autoOrderPay.getEndTime());
        orderPayInfoDTO.setCreateTime(autoOrderPay.getCreateTime());
        orderPayInfoDTO.setNote(autoOrderPay.getNote());
        orderPayInfoDTO.setOrderNumber(autoOrderPay.getOrderNumber());
        orderPayInfoDTO.setAmount(autoOrderPay.getAmount());
        orderPayInfoDTO.setPayEntry(autoOrderPay.getPayEntry());
        orderPayInfoDTO.setPayTerminal(autoOrderPay.getPayTerminal());

        Long staffId = autoOrderPay.getStaffId();
        // Skips the lookup for null and -1. The comparison must use -1L, because a Long never
        // equals an Integer -1 under equals.
        if (ObjectUtils.notEqual(staffId, -1L) && ObjectUtils.notEqual(staffId, null)) {
            AutoStaff autoStaff = staffMapper.selectByPrimaryKey(staffId);
            if (!Objects.isNull(autoStaff)) {
                orderPayInfoDTO.setStaffName(autoStaff.getName());
            }
        }

        Long storeId = autoOrderPay.getStoreId();
        // Same rule as for staff; storeName is the name of the store's company.
        if (ObjectUtils.notEqual(storeId, -1L) && ObjectUtils.notEqual(storeId, null)) {
            AutoStore autoStore = storeMapper.selectByPrimaryKey(storeId);
            orderPayInfoDTO.setStoreName(getCompanyName(autoStore.getCompanyId()));
        }

        return orderPayInfoDTO;
    }

    private String getChannelMerchantNoByMerchantId(Long merchantId) {
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);
        if (Objects.isNull(autoMerchant)) {
            return null;
        }
        return getMerchantNo(autoMerchant.getCompanyId());
    }

    private void updateOrderFromRefundRefresh(Long orderId) {
        AutoOrderPayWithBLOBs savedOrder = orderPayMapper.selectByPrimaryKey(orderId);
        List<AutoOrderRefund> refundList = getRefundList(orderId);
        BigDecimal amount = savedOrder.getAmount();
        //退款总金额
        BigDecimal retiredAmount = getRetiredAmount(refundList);
        // remainFee is the order amount minus whatever getRetiredAmount counts over refundList.
        BigDecimal remainFee = amount.subtract(retiredAmount);
        Byte refundStatus = null;
        // A single refund still in REFUNDING returns before anything is written, so the order's
        // refund status stays as it was until every refund has settled.
        if (!CollectionUtils.isEmpty(refundList)) {
            for (AutoOrderRefund refund : refundList) {
                if (OrderRefundStatusEnum.REFUNDING.value.equals(refund.getStatus())) {
                    return;
                }
            }
        }
        // Reached only when no refund is still REFUNDING. Example: amount 100.00 with retired
        // 30.00 gives remainFee 70.00, so PART_REFUND; retired 100.00 gives remainFee 0 and
        // SUCCESS; retired 0 keeps remainFee equal to amount, so NOT_REFUND.
        if (remainFee.compareTo(amount) == 0) {
            //剩余退款费用等于总费用,未退款
            refundStatus = OrderPayRefundStatusEnum.NOT_REFUND.value;
        } else if (remainFee.compareTo(BigDecimal.ZERO) > 0) {
            //剩余退款费用大于0,部分退款
            refundStatus = OrderPayRefundStatusEnum.PART_REFUND.value;
        } else if (amount.compareTo(retiredAmount) == 0) {
            //剩余退款费用等于0,全部退款
            refundStatus = OrderPayRefundStatusEnum.SUCCESS.value;
        }
        //更新订单退款状态
        savedOrder.setRefundStatus(refundStatus);
        savedOrder.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(savedOrder);
    }

    /**
     * 退款次数限制
     * 某笔订单退款次数不可超过100次；
     */
    private void refundCountLimit(List<AutoOrderRefund> refundList) {
        int refundCount = 0;
        if (!CollectionUtils.isEmpty(refundList)) {
            for (AutoOrderRefund refund : refundList) {
                Byte refundStatus = refund.getStatus();
                if (OrderRefundStatusEnum.SUCCESS.value.equals(refundStatus) || OrderRefundStatusEnum.REFUNDING.value.equals(refundStatus)) {
                    refundCount++;
                }
            }
            // Only SUCCESS and REFUNDING refunds are counted, and the comparison is strict: 100
            // counted refunds pass, 101 throw. A null or empty list never throws.
            if (refundCount > 100) {
                throw new OpenApiUnknownErrorException("退款次数超过100次限制");
            }
        }
    }

    private void verifyOrderRefundRange(AutoOrderRefund autoOrderRefund) {
        Long orderMerchantId = -1L;
        Long orderStaffId = -1L;
        Long orderStoreId = -1L;
        Long orderIsvId = -1L;
        Long orderAgentId = -1L;
        Long orderSubAgentId = -1L;
        // A null refund leaves every id at -1, and the permission check still runs with those
        // values.
        if (!Objects.isNull(autoOrderRefund)) {
            orderMerchantId = autoOrderRefund.getMerchantId();
            orderStaffId = autoOrderRefund.getStaffId();
            orderStoreId = autoOrderRefund.getStoreId();
            orderIsvId = autoOrderRefund.getIsvId();
            orderAgentId = autoOrderRefund.getAgentId();
            orderSubAgentId = autoOrderRefund.getSubAgentId();
        }
        //操作订单权限验证
        operateOrderPermission(orderMerchantId, orderStaffId, orderStoreId, orderIsvId, orderAgentId, orderSubAgentId);
    }

    private void verifyOrderPayRange(AutoOrderPayWithBLOBs autoOrderPay) {
        Long orderMerchantId = -1L;
        Long orderStaffId = -1L;
        Long orderStoreId = -1L;
        Long orderIsvId = -1L;
        Long orderAgentId = -1L;
        Long orderSubAgentId = -1L;
        // A null order leaves every id at -1, and the permission check still runs with those
        // values.
        if (!Objects.isNull(autoOrderPay)) {
            orderMerchantId = autoOrderPay.getMerchantId();
            orderStaffId = autoOrderPay.getStaffId();
            orderStoreId = autoOrderPay.getStoreId();
            orderIsvId = autoOrderPay.getIsvId();
            orderAgentId = autoOrderPay.getAgentId();
            orderSubAgentId = autoOrderPay.getSubAgentId();
        }
        //操作订单权限验证
        operateOrderPermission(orderMerchantId, orderStaffId, orderStoreId, orderIsvId, orderAgentId, orderSubAgentId);
    }


}
