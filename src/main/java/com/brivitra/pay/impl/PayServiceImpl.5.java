package com.brivitra.pay.impl;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.GetSdkAuthCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.RefundListThirdCommand;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.constant.OpenApiPayOrderRefundStatusEnum;
import com.brivitra.pay.constant.OpenApiPayStatusEnum;
import com.brivitra.pay.constant.OpenApiRefundStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundThird;
import com.brivitra.pay.dao.model.AutoOrderRefundThirdExample;
import com.brivitra.pay.dto.GetSdkAuthDTO;
import com.brivitra.pay.dto.RefundInfoThirdDTO;
import com.brivitra.pay.dto.RefundListThirdDTO;
import com.brivitra.pay.exception.ArgumentWrongException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.QrcodeStatusException;
import com.brivitra.pay.sal.PayInterface;
import com.brivitra.pay.sal.request.GetSdkAuthRequest;
import com.brivitra.pay.sal.request.PolyCloseRequest;
import com.brivitra.pay.sal.request.PolyMicropayRequest;
import com.brivitra.pay.sal.request.PolyPreOrderRequest;
import com.brivitra.pay.sal.request.PolyRefreshRequest;
import com.brivitra.pay.sal.request.PolyRefundRefreshRequest;
import com.brivitra.pay.sal.request.PolyRefundRequest;
import com.brivitra.pay.sal.request.PolyReverseRequest;
import com.brivitra.pay.sal.request.PolyUnifiedPayRequest;
import com.brivitra.pay.sal.response.GetSdkAuthResponse;
import com.brivitra.pay.sal.response.PolyBaseResponse;
import com.brivitra.pay.sal.response.PolyCloseResponse;
import com.brivitra.pay.sal.response.PolyMicropayResponse;
import com.brivitra.pay.sal.response.PolyPreOrderResponse;
import com.brivitra.pay.sal.response.PolyRefreshResponse;
import com.brivitra.pay.sal.response.PolyRefundRefreshResponse;
import com.brivitra.pay.sal.response.PolyRefundResponse;
import com.brivitra.pay.sal.response.PolyUnifiedPayResponse;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Builds signed requests to the payment channel through PayInterface and maps stored pay and
 * refund records to the open API's codes and units.
 */
@Service
public class PayServiceImpl implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);
    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderRefundThirdMapper orderRefundThirdMapper;
    @Autowired
    private AutoMerchantMapper merchantMapper;
    @Autowired
    private AutoStaffMapper staffMapper;
    @Autowired
    private AutoStoreMapper storeMapper;
    @Autowired
    private CompanyService companyService;

    @Autowired
    private PayInterface payInterface;
    @Autowired
    private ConfigConstant configConstant;
    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    @Override
    public GetSdkAuthDTO getSdkAuth(GetSdkAuthCommand command) {
        Result<GetSdkAuthResponse> result = toGetSdkAuth(command);

        // A failed remote call is rethrown with the remote error code and message unchanged, so
        // callers see the channel's error.
        if (!result.isSuccess()) {
            throw new BaseException(result.getErrCode(), result.getErrMsg());
        }

        GetSdkAuthResponse sdkAuthResponse = result.getData();
        GetSdkAuthDTO dto = new GetSdkAuthDTO();
        dto.setAppId(sdkAuthResponse.getAppId());
        dto.setAuthInfo(sdkAuthResponse.getAuthInfo());
        dto.setExpiresIn(sdkAuthResponse.getExpiresIn());
        dto.setFaceAuthType(sdkAuthResponse.getFaceAuthType());
        dto.setFaceCodeType(sdkAuthResponse.getFaceCodeType());
        dto.setMchId(sdkAuthResponse.getMchId());
        dto.setStoreId(sdkAuthResponse.getStoreId());
        dto.setSubAppId(sdkAuthResponse.getSubAppId());
        dto.setSubMchId(sdkAuthResponse.getSubMchId());
        return dto;
    }

    @Override
    public RefundListThirdDTO refundListThird(RefundListThirdCommand command) {
        RefundListThirdDTO dto = new RefundListThirdDTO();

        // At least one of trade_no and out_trade_no is required. The lookup below receives both,
        // together with the appid.
        if (StringUtils.isEmpty(command.getOutTradeNo()) && StringUtils.isEmpty(command.getTradeNo())) {
            throw new OpenApiParameterException("trade_no和out_trade_no不能都为空,必须传其中一个");
        }
        AutoOrderPayThird autoOrderPayThird = getOrderPayThirdByTradeNo(command.getTradeNo(), command.getOutTradeNo(), command.getAppid());

        AutoOrderPay autoOrderPay = orderPayMapper.selectByPrimaryKey(autoOrderPayThird.getOrderPayId());
        AutoOrderRefundThirdExample refundThirdExample = new AutoOrderRefundThirdExample();
        refundThirdExample.createCriteria()
                .andOrderPayThirdIdEqualTo(autoOrderPayThird.getId());
        List<AutoOrderRefundThird> refundThirdList = orderRefundThirdMapper.selectByExample(refundThirdExample);
        // All refunds of the pay order are loaded once and matched in memory per third-party
        // refund row, instead of one query per row.
        List<AutoOrderRefund> refundList = getRefundList(autoOrderPayThird.getOrderPayId());
        List<RefundInfoThirdDTO> infoThirdDTOS = new ArrayList<>();

        // With no third-party refund rows, the reply still carries an empty list and a SUCCESS
        // code, not null.
        if (!CollectionUtils.isEmpty(refundThirdList)) {
            refundThirdList.forEach((value) -> {
                RefundInfoThirdDTO infoDTO = new RefundInfoThirdDTO();
                // Refunds without a matching order refund record are still listed. They carry only
                // the outRefundNo, and amount, status and time stay null.
                AutoOrderRefund orderRefund = getAutoOrderRefundById(refundList, value.getOrderRerfundId());
                infoDTO.setOutRefundNo(value.getOutRefundNum());
                if (!Objects.isNull(orderRefund)) {
                    infoDTO.setTradeRefundNo(orderRefund.getRefundNumber());
                    // Stored refund amounts are in yuan, and the open API reports whole fen.
                    // intValue drops any fraction left after scaling: 12.34 becomes 1234, and
                    // 0.005 becomes 0.5, which becomes 0.
                    infoDTO.setRefundAmount(orderRefund.getAmount().multiply(new BigDecimal(100)).intValue());
                    infoDTO.setTradeRefundStatus(convertOpenApiRefundStatus(orderRefund.getStatus()));
                    // The refund time stays null until the refund has an end time.
                    infoDTO.setRefundTime(orderRefund.getEndTime()==null?null:DateFormatUtils.format(orderRefund.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                }
                infoThirdDTOS.add(infoDTO);
            });
        }
        dto.setList(infoThirdDTOS);
        dto.setAppid(command.getAppid());
        dto.setMerchantNo(command.getMerchantNo());
        AutoStaff autoStaff = staffMapper.selectByPrimaryKey(autoOrderPay.getStaffId());
        // openId is reported as the staff number of the order's staff member, or null when that
        // staff record is missing.
        dto.setOpenId(Objects.isNull(autoStaff) ? null : autoStaff.getStaffNum());
        dto.setCode(OpenApiCodeEnum.SUCCESS.code);
        return dto;
    }

    /**
     * 支付记录状态转换
     */
    private Byte convertOpenApiPayStatus(Byte status) {
        // A null status is reported as still paying, and so is any code outside 0 to 4 (the
        // default branch).
        if (Objects.isNull(status)) {
            return OpenApiPayStatusEnum.PAYING.value;
        }

        switch (status.intValue()) {
            // 待支付
            case 0:
                return OpenApiPayStatusEnum.PAYING.value;
            // 支付成功
            case 1:
                return OpenApiPayStatusEnum.SUCCESS.value;
            // 支付失败
            case 2:
                return OpenApiPayStatusEnum.FAIL.value;
            // 关闭
            case 3:
                return OpenApiPayStatusEnum.CLOSE.value;
            // 撤销
            case 4:
                return OpenApiPayStatusEnum.REVERSE.value;
            default:
                return OpenApiPayStatusEnum.PAYING.value;
        }
    }

    /**
     * 退款状态转换
     */
    private Byte convertOpenApiRefundStatus(Byte status) {
        // A null or unknown refund status is reported as still refunding.
        if (Objects.isNull(status)) {
            return OpenApiRefundStatusEnum.REFUNDING.value;
        }
        switch (status.intValue()) {
            // 退款中
            case 0:
                return OpenApiRefundStatusEnum.REFUNDING.value;
            // 退款成功
            case 1:
                return OpenApiRefundStatusEnum.SUCCESS.value;
            // 退款失败
            case 2:
                return OpenApiRefundStatusEnum.FAIL.value;
            default:
                return OpenApiRefundStatusEnum.REFUNDING.value;
        }
    }

    /**
     * 订单退款状态转换
     */
    private Byte convertOpenApiPayOrderRefundStatus(Byte status) {
        if (Objects.isNull(status)) {
            return OpenApiPayOrderRefundStatusEnum.NOT_REFUND.value;
        }
        // This switch unboxes the Byte, so the null check above must stay ahead of it. A null
        // status would otherwise throw a NullPointerException instead of mapping to NOT_REFUND.
        switch (status) {
            // 未退款
            case 0:
                return OpenApiPayOrderRefundStatusEnum.NOT_REFUND.value;
            // 退款中
            case 1:
                return OpenApiPayOrderRefundStatusEnum.REFUNDING.value;
            // 部分退款
            case 2:
                return OpenApiPayOrderRefundStatusEnum.PART_REFUND.value;
            // 全额退款
            case 3:
                return OpenApiPayOrderRefundStatusEnum.SUCCESS.value;
            // 退款失败
            case 4:
                return OpenApiPayOrderRefundStatusEnum.FAIL.value;
            default:
                return OpenApiPayOrderRefundStatusEnum.NOT_REFUND.value;
        }
    }


    /**
     * Linear scan by id. Returns null when no refund matches, and Objects.equals keeps null ids
     * from throwing.
     */
    private AutoOrderRefund getAutoOrderRefundById(List<AutoOrderRefund> refundList, Long id) {
        for (int i = 0; i < refundList.size(); i++) {
            AutoOrderRefund orderRefund = refundList.get(i);
            if (Objects.equals(orderRefund.getId(), id)) {
                return orderRefund;
            }
        }
        return null;
    }

    /**
     * 日期转换
     */
    private Date strToDate(String time) {
        String[] patter = new String[]{"yyyy-MM-dd HH:mm:ss"};
        Date date = null;
        try {
            // Only this exact pattern is accepted, e.g. "2024-01-05 09:30:00". A string that does
            // not parse is logged and gives null. Only ParseException is caught, so an
            // IllegalArgumentException from DateUtils on null input propagates.
            date = DateUtils.parseDate(time, patter);
        } catch (ParseException e) {
            log.error("日期解析异常，值：{},错误原因：{}", time, e);
        }
        return date;
    }

    /**
     * 获取PRE_ORDER请求
     */
    private Result<PolyPreOrderResponse> toPreOrder(AutoOrderPayWithBLOBs orderPay, Long companyId) {
        PolyPreOrderRequest request = new PolyPreOrderRequest();
        request.setOutOrderNumber(orderPay.getOrderNumber());
        request.setBody(orderPay.getBody());
        // The channel reports the payment result to the QR code pay host under a fixed callback
        // path.
        request.setCallbackUrl(jubeerHostConstant.getQrcodePayApi() + "/qrcodepay/callback");
        request.setPayEntry(orderPay.getPayEntry());
        request.setTransactionFee(orderPay.getAmount());
        // For pre-orders and order refresh/close, the merchant number comes from the company's
        // aggMerchantNum. The other calls resolve it from the merchant id instead.
        request.setMerchantNo(getMerchantNo(companyId));
        request.setAppid(configConstant.getAppid());
        // The nonce is 24 random digits, as in the other requests except refund refresh and
        // reverse, which use 10 random letters.
        request.setNonceStr(RandomStringUtils.randomNumeric(24));
        // The signature is computed over the request as filled so far, so signing stays the last
        // step before the call. A field set after this line would not be covered by the sign
        // value.
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyPreOrderResponse> responseResult = payInterface.preOrder(request);
        return responseResult;
    }

    /**
     * 获取REFRESH请求
     */
    private Result<PolyRefreshResponse> toRefresh(RefreshCommand command) {
        PolyRefreshRequest request = new PolyRefreshRequest();
        request.setOutOrderNumber(command.getOrderNumber());
        request.setAppid(configConstant.getAppid());
        request.setMerchantNo(getMerchantNo(command.getCompanyId()));
        request.setNonceStr(RandomStringUtils.randomNumeric(24));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyRefreshResponse> responseResult = payInterface.refresh(request);
        return responseResult;
    }

    /**
     * 获取CLOSE请求
     */
    private Result<PolyCloseResponse> toClose(CloseCommand command) {
        PolyCloseRequest request = new PolyCloseRequest();
        request.setOutOrderNumber(command.getOrderNumber());
        request.setAppid(configConstant.getAppid());
        request.setMerchantNo(getMerchantNo(command.getCompanyId()));
        request.setNonceStr(RandomStringUtils.randomNumeric(24));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyCloseResponse> responseResult = payInterface.close(request);
        return responseResult;
    }

    /**
     * 获取MICROPAY请求
     */
    private Result<PolyMicropayResponse> toMicropay(String authCode, AutoOrderPayWithBLOBs autoOrderPay) {
        // The micropay request, including its signature, is built by getPolyMicropayRequest from
        // the order's merchant, number, amount, entry, type and body.
        PolyMicropayRequest request = getPolyMicropayRequest(authCode,
                autoOrderPay.getMerchantId(),
                autoOrderPay.getOrderNumber(),
                autoOrderPay.getAmount(),
                autoOrderPay.getPayEntry(),
                autoOrderPay.getPayType(),
                autoOrderPay.getBody()
        );
        Result<PolyMicropayResponse> response = payInterface.micropay(request);
        return response;
    }

    /**
     * 获取UNIFIED_PAY请求
     */
    private Result<PolyUnifiedPayResponse> toUnifiedPay(AutoOrderPayWithBLOBs autoOrderPayWithBLOBs,
                                                        String callbackUrl,
                                                        String subAppid,
                                                        String subOpenId,
                                                        String payerId,
                                                        byte payType,
                                                        String spbillCreateIp) {
        PolyUnifiedPayRequest request = new PolyUnifiedPayRequest();
        request.setAppid(configConstant.getAppid());
        request.setMerchantNo(getChannelMerchantNoByMerchantId(autoOrderPayWithBLOBs.getMerchantId()));
        request.setNonceStr(RandomStringUtils.randomNumeric(24));
        request.setBody(autoOrderPayWithBLOBs.getBody());
        request.setPayEntry(autoOrderPayWithBLOBs.getPayEntry());
        request.setOutOrderNumber(autoOrderPayWithBLOBs.getOrderNumber());
        request.setTransactionFee(autoOrderPayWithBLOBs.getAmount());
        request.setDetail(autoOrderPayWithBLOBs.getDetail());
        request.setCallbackUrl(callbackUrl);
        request.setSubAppid(subAppid);
        request.setSubOpenId(subOpenId);
        request.setPayerId(payerId);
        request.setPayType(payType);
        request.setSpbillCreateIp(spbillCreateIp);
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyUnifiedPayResponse> response = payInterface.unifiedPay(request);
        return response;
    }


    /**
     * 获取REFUND请求
     */
    private Result<PolyRefundResponse> toRefund(AutoOrderPayWithBLOBs autoOrderPay, AutoOrderRefund orderRefund) {
        // The refund request is built by getPolyRefundRequest and carries both the full order
        // amount and this refund's amount.
        PolyRefundRequest request = getPolyRefundRequest(autoOrderPay.getOrderNumber(),
                orderRefund.getRefundNumber(),
                autoOrderPay.getAmount(),
                orderRefund.getAmount(),
                autoOrderPay.getMerchantId());
        Result<PolyRefundResponse> response = payInterface.refund(request);
        return response;
    }

    /**
     * 获取REFUND_REFRESH请求
     */
    private Result<PolyRefundRefreshResponse> toRefundRefresh(String orderNumber, String refundNumber, Long merchantId) {
        PolyRefundRefreshRequest request = new PolyRefundRefreshRequest();
        request.setOutOrderNumber(orderNumber);
        request.setOutRefundNumber(refundNumber);
        request.setMerchantNo(getChannelMerchantNoByMerchantId(merchantId));
        request.setAppid(configConstant.getAppid());
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyRefundRefreshResponse> responseResult = payInterface.refundRefresh(request);
        return responseResult;
    }

    /**
     * 获取REVERSE请求
     */
    private Result<PolyBaseResponse> toReverse(AutoOrderPayWithBLOBs autoOrderPay) {
        PolyReverseRequest request = new PolyReverseRequest();
        request.setMerchantNo(getChannelMerchantNoByMerchantId(autoOrderPay.getMerchantId()));
        request.setOutOrderNumber(autoOrderPay.getOrderNumber());
        request.setAppid(configConstant.getAppid());
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<PolyBaseResponse> response = payInterface.reverse(request);
        return response;
    }

    /**
     * 获取GET_SDK_AUTH请求
     */
    private Result<GetSdkAuthResponse> toGetSdkAuth(GetSdkAuthCommand command) {
        GetSdkAuthRequest request = new GetSdkAuthRequest();
        request.setDeviceId(command.getDeviceId());
        request.setRawData(command.getRawData());
        // The SDK auth request uses getChannelMerchantNo with no order or merchant argument,
        // unlike the other requests.
        request.setMerchantNo(getChannelMerchantNo());
        request.setAppid(configConstant.getAppid());
        request.setNonceStr(RandomStringUtils.randomNumeric(24));
        request.setSign(SignatureUtils.sign(request, configConstant.getSecret()));
        Result<GetSdkAuthResponse> result = payInterface.getSdkAuth(request);
        return result;
    }

    /**
     * Returns null when the company is not found. The request is then sent without a merchant
     * number rather than failing here.
     */
    private String getMerchantNo(Long id) {
        AutoCompany autoCompany = companyService.get(id);
        if (Objects.isNull(autoCompany)){
            return null;
        }
        String aggMerchantNum =autoCompany.getAggMerchantNum();
        return aggMerchantNum;
    }

    /**
     * 验证金额，若金额不一致，抛出异常
     */
    private void verifyAmount(AutoQrcode qrcode, BigDecimal amount) {
        // A QR code with no fixed amount accepts any amount. compareTo ignores scale, so 10.0 and
        // 10.00 count as equal. The status checks run only after the amount matches.
        if (null != qrcode.getAmount() && qrcode.getAmount().compareTo(amount) != 0) {
            throw new ArgumentWrongException();
        }
        verifyQrcode(qrcode);
    }

    /**
     * 验证二维码状态
     */
    private void verifyQrcode(AutoQrcode qrcode) {
        // A disabled code and a deleted code give the same "disabled" message. The activation
        // check runs only for codes that are neither.
        if (IsDisabledEnum.YES.value.equals(qrcode.getIsDisabled()) || IsDeletedEnum.YES.value.equals(qrcode.getIsDeleted())) {
            throw new QrcodeStatusException("该二维码已被禁用");
        }
        if (IsActivatedEnum.NO.value.equals(qrcode.getIsActivated())) {
            throw new QrcodeStatusException("该二维码未激活");
        }
    }


    /**
     * 验证商户，门店，员工信息状态
     */
    private void verifyParameter(Long merchantId, Long storeId, Long staffId) {
        AutoMerchant merchant = merchantMapper.selectByPrimaryKey(merchantId);
        if (IsDisabledEnum.YES.value.equals(merchant.getIsDisabled()) || IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())) {
            throw new QrcodeStatusException("该二维码所属商户已被禁用，无法收款");
        }
        // A storeId of -1 means the QR code is not tied to a store, and the store check is
        // skipped. A null storeId is not equal to -1, so it still goes to the lookup.
        if(ObjectUtils.notEqual(-1L, storeId)) {
            AutoStore store = storeMapper.selectByPrimaryKey(storeId);
            if (IsDisabledEnum.YES.value.equals(store.getIsDisabled()) || IsDeletedEnum.YES.value.equals(store.getIsDeleted())) {
                throw new QrcodeStatusException("该二维码所属门店已被禁用，无法收款");
            }
        }
        // A staffId of -1 means there is no bound staff member, and the staff check is skipped. As
        // with the store, null still goes to the lookup.
        if(ObjectUtils.notEqual(-1L, staffId)) {
            AutoStaff staff = staffMapper.selectByPrimaryKey(staffId);
            if (IsDisabledEnum.YES.value.equals(staff.getIsDisabled()) || IsDeletedEnum.YES.value.equals(staff.getIsDeleted())) {
                throw new QrcodeStatusException("该二维码所属员工已被禁用，无法收款");
            }
        }
    }

    /**
     * 更新AutoOrderPay
     */
    private void updateOrderPay(AutoOrderPayWithBLOBs autoOrderPay, Byte requestStatus, Byte orderPayStatus, String errorMessage) {
        // The selective update writes only non-null fields. Passing a null errorMessage or status
        // therefore leaves the stored value as it was instead of clearing it.
        autoOrderPay.setRequestStatus(requestStatus);
        autoOrderPay.setPayStatus(orderPayStatus);
        autoOrderPay.setErrorMessage(errorMessage);
        // The update time is set on every write, even when the status does not change.
        autoOrderPay.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(autoOrderPay);
    }

}
