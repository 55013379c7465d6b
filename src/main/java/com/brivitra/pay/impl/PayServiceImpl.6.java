package com.brivitra.pay.impl;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.constant.PayNeedQueryEnum;
import com.brivitra.pay.constant.PolyFaceTagEnum;
import com.brivitra.pay.constant.PolyPayEntryEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoOrderRefundThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dao.model.AutoOrderRefundThird;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OrderNoExitException;
import com.brivitra.pay.exception.RefreshFailException;
import com.brivitra.pay.sal.constant.PolyTransactionStatus;
import com.brivitra.pay.sal.request.PolyMicropayRequest;
import com.brivitra.pay.sal.response.PolyRefreshResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.exception.NotLoginException;
import com.brivitra.util.SequenceGenerator;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PayServiceImpl implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);

    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    @Autowired
    private AutoOrderRefundThirdMapper orderRefundThirdMapper;

    @Autowired
    private AutoMerchantMapper merchantMapper;

    @Autowired
    private AutoStaffMapper staffMapper;

    @Autowired
    private AutoStoreMapper storeMapper;

    @Autowired
    private ConfigConstant configConstant;

    @Autowired
    private SequenceGenerator sequenceGenerator;




    /**
     * 创建初始退款订单
     */
    private AutoOrderRefund createInitOrderRefund(AutoOrderPay autoOrderPay ,BigDecimal refundFee,
            Byte refundTerminal,Long staffId){
        AutoOrderRefund orderRefund = new AutoOrderRefund();
        orderRefund.setOrderId(autoOrderPay.getId());
        orderRefund.setIsvId(autoOrderPay.getIsvId());
        orderRefund.setAgentId(autoOrderPay.getAgentId());
        orderRefund.setSubAgentId(autoOrderPay.getSubAgentId());
        orderRefund.setMerchantId(autoOrderPay.getMerchantId());
        // The staff id comes from the caller, not from the pay order, so the refund records who
        // issued it.
        orderRefund.setStaffId(staffId);
        orderRefund.setStoreId(autoOrderPay.getStoreId());
        orderRefund.setPayChannelName(autoOrderPay.getPayChannelName());
        orderRefund.setRefundTerminal(refundTerminal);
        // The refund row is written as REFUNDING with an UNKNOWN request status, and the status is
        // settled later from the channel result.
        orderRefund.setRequestStatus(RequestStatusEnum.UNKNOWN.value);
        String refundNumber = sequenceGenerator.getRefundOrderSequenceNumber();
        orderRefund.setRefundNumber(refundNumber);
        orderRefund.setIndexRefundNumber(getIndexNumber(refundNumber,4));
        orderRefund.setStatus(OrderRefundStatusEnum.REFUNDING.value);
        orderRefund.setAmount(refundFee);
        // The create time is rounded to the nearest second, while the update time is not. For
        // example, 10:00:00.600 becomes 10:00:01, so the create time can exceed the update time by
        // up to half a second.
        orderRefund.setCreateTime(DateUtils.round(new Date(),Calendar.SECOND));
        orderRefund.setUpdateTime(new Date());
        orderRefundMapper.insertSelective(orderRefund);
        return orderRefund;
    }

    /**
     * 创建退款订单第三方支付
     */
    private AutoOrderRefundThird createOrderRefundThird(String outRefundNo,Long orderRerfundId,String appid,Long orderPayThirdId){
        AutoOrderRefundThird autoOrderRefundThird = new AutoOrderRefundThird();
        autoOrderRefundThird.setOutRefundNum(outRefundNo);
        autoOrderRefundThird.setOrderRerfundId(orderRerfundId);
        autoOrderRefundThird.setAppid(appid);
        autoOrderRefundThird.setOrderPayThirdId(orderPayThirdId);
        autoOrderRefundThird.setCreateTime(new Date());
        autoOrderRefundThird.setUpdateTime(new Date());
        try {
            orderRefundThirdMapper.insertSelective(autoOrderRefundThird);
        }catch (Exception e){
            // 唯一键冲突时抛DuplicateKeyException异常
            if(e instanceof DuplicateKeyException){
                throw new OpenApiOrderNumberUniquenessException();
            }else {
                throw e;
            }
        }
        return autoOrderRefundThird;
    }

    /**
     * 根据订单id获取订单信息
     */
    private AutoOrderPayWithBLOBs getAutoOrderPayWithBLOBs(Long id){
        AutoOrderPayWithBLOBs autoOrderPay = orderPayMapper
                .selectByPrimaryKey(id);
        if (Objects.isNull(autoOrderPay)) {
            throw new OrderNoExitException();
        }
        return autoOrderPay;
    }

    private MicropPayResultDTO getMicropPayResultDTO(AutoOrderPayWithBLOBs autoOrderPay, Byte payStatus, String msg){
        MicropPayResultDTO dto = new MicropPayResultDTO();
        dto.setId(autoOrderPay.getId());
        dto.setPayStatus(payStatus);
        //订单金额
        dto.setAmount(autoOrderPay.getAmount());
        // 设置实付金额
        dto.setPaidAmount(autoOrderPay.getAmount());
        //设置支付终端
        dto.setPayTerminal(autoOrderPay.getPayTerminal());
        //设置支付方式
        dto.setPayEntry(autoOrderPay.getPayEntry());
        //设置订单生成时间
        dto.setCreateTime(autoOrderPay.getCreateTime());
        //设置订单支付时间
        dto.setPayTime(autoOrderPay.getEndTime());
        //设置订单号
        dto.setOrderNumber(autoOrderPay.getOrderNumber());
        //设置msg
        dto.setMessage(msg);
        //设置订单备注
        dto.setNote(autoOrderPay.getNote());
        //查询员工名
        if(null != autoOrderPay.getStaffId() && -1L != autoOrderPay.getStaffId()){
            AutoStaff staff = staffMapper.selectByPrimaryKey(autoOrderPay.getStaffId());
            if(!Objects.isNull(staff)){
                dto.setStaffName(staff.getName());
            }
        }
        //设置开票信息
        if(Objects.isNull(autoOrderPay.getStoreId()) || Objects.equals(-1L,autoOrderPay.getStoreId())){
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(autoOrderPay.getMerchantId());
            if(!Objects.isNull(merchant)){
                dto.setReceiptTitle(getCompanyName(merchant.getCompanyId()));
            }
        }else {
            AutoStore store = storeMapper.selectByPrimaryKey(autoOrderPay.getStoreId());
            if(!Objects.isNull(store)){
                dto.setReceiptTitle(getCompanyName(store.getCompanyId()));
            }
        }
        return dto;
    }

    /**
     * This only delegates; it throws OrderNoExitException when no order has this id.
     */
    private AutoOrderPayWithBLOBs verifyAndGetOrderEntity(Long id){
        AutoOrderPayWithBLOBs autoOrderPay = this.getAutoOrderPayWithBLOBs(id);
        return autoOrderPay;
    }

    /**
     * This returns every refund of the order regardless of status.
     */
    private List<AutoOrderRefund> getRefundList(Long OrderId){
        AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
        refundExample.createCriteria().andOrderIdEqualTo(OrderId);
        List<AutoOrderRefund> refundList = orderRefundMapper.selectByExample(refundExample);
        return refundList;
    }

    /**
     * A null or unmapped entry falls back to ALIPAY rather than failing.
     */
    private Byte getPolyPayEntry(Byte payEntry) {
        PayEntryEnum payEntryEnum = PayEntryEnum.get(payEntry);
        if(Objects.isNull(payEntryEnum)){
            return PolyPayEntryEnum.ALIPAY.value;
        }
        switch (payEntryEnum){
            case WXPAY:
                return PolyPayEntryEnum.WXPAY.value;
            case ALIPAY:
                return PolyPayEntryEnum.ALIPAY.value;
            case CARDPAY:
                return PolyPayEntryEnum.CARDPAY.value;
            case BESTPAY:
                return PolyPayEntryEnum.BESTPAY.value;
            case CASHPAY:
                return PolyPayEntryEnum.CASHPAY.value;
            case UNIONPAY:
                return PolyPayEntryEnum.UNIONPAY.value;
            default:
                return PolyPayEntryEnum.ALIPAY.value;
        }
    }

    private PolyMicropayRequest getPolyMicropayRequest(String authCode, Long merchantId, String outOrderNumber,
                                                         BigDecimal amount, Byte payEntry, Byte payType, String body){
        PolyMicropayRequest request = new PolyMicropayRequest();
        request.setPayEntry(getPolyPayEntry(payEntry));
        // The face tag is set only for face payments and left unset for every other pay type.
        if(PayTypeEnum.FACE.value.equals(payType)){
            request.setFaceTag(PolyFaceTagEnum.FACE.value);
        }
        request.setNeedQuery(PayNeedQueryEnum.UN_NEED.value);
        request.setBody(body);
        request.setAuthCode(authCode);
        request.setOutOrderNumber(outOrderNumber);
        request.setTransactionFee(amount);
        request.setSpbillCreateIp("127.0.0.1");
        request.setMerchantNo(getChannelMerchantNoByMerchantId(merchantId));
        request.setAppid(configConstant.getAppid());
        // The nonce is 10 random letters, drawn fresh for each request.
        request.setNonceStr(RandomStringUtils.randomAlphabetic(10));
        // The signature is computed from the request object, so it must stay the last field set;
        // any field changed after this line would no longer match the signature.
        request.setSign(SignatureUtils.sign(request,configConstant.getSecret()));
        return request;
    }

    /**
     * 创建初始支付订单
     */
    private AutoOrderPayWithBLOBs createInitOrder(BigDecimal amount, Byte payType, Byte payTerminal,
            String authCode, String body, String detail, String attach,
            String note, LoginStaffDTO loginStaffDTO) {
        AutoOrderPayWithBLOBs autoOrderPay = new AutoOrderPayWithBLOBs();
        // loginStaffDTO must not be null; every ownership id and the staff id are taken from it.
        autoOrderPay.setIsvId(loginStaffDTO.getIsvId());
        autoOrderPay.setAgentId(loginStaffDTO.getAgentId());
        autoOrderPay.setSubAgentId(loginStaffDTO.getSubAgentId());
        autoOrderPay.setMerchantId(loginStaffDTO.getMerchantId());
        autoOrderPay.setStoreId(loginStaffDTO.getStoreId());
        autoOrderPay.setStaffId(loginStaffDTO.getStaffId());
        autoOrderPay.setPayType(payType);
        autoOrderPay.setPayTerminal(payTerminal);
        autoOrderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
        autoOrderPay.setAmount(amount);
        // A null or empty body is stored as the default text "订单付款".
        autoOrderPay.setBody(org.springframework.util.StringUtils.isEmpty(body) ? "订单付款" : body);
        autoOrderPay.setNote(note);
        autoOrderPay.setDetail(detail);
        autoOrderPay.setAttach(attach);

        // The auth code is checked before an order number is drawn and before the insert, so a
        // malformed or unsupported code throws without consuming a sequence number or writing a
        // row.
        Byte payEntry = getPayEntryByAuthCode(authCode);
        autoOrderPay.setPayEntry(payEntry);

        String orderNumber = sequenceGenerator.getOrderSequenceNumber();
        autoOrderPay.setOrderNumber(orderNumber);
        autoOrderPay.setRequestStatus(RequestStatusEnum.UNKNOWN.value);
        autoOrderPay.setIndexOrderNumber(getIndexNumber(orderNumber,4));
        autoOrderPay.setCreateTime(DateUtils.round(new Date(),Calendar.SECOND));
        autoOrderPay.setUpdateTime(new Date());

        orderPayMapper.insertSelective(autoOrderPay);
        return autoOrderPay;
    }

    /**
     * 组装退款信息DTO
     */
    private RefundDTO getRefundDTO(AutoOrderRefund orderRefund, AutoOrderPayWithBLOBs autoOrderPay,
            Byte status,String msg){
        RefundDTO dto = new RefundDTO();
        dto.setRefundFee(orderRefund.getAmount());
        dto.setRefundWay(autoOrderPay.getPayEntry());
        dto.setRefundTerminal(orderRefund.getRefundTerminal());
        dto.setCreateTime(orderRefund.getCreateTime());
        dto.setRefundTime(orderRefund.getEndTime());
        dto.setRefundNumber(orderRefund.getRefundNumber());
        dto.setStatus(status);
        dto.setMessage(msg);
        // 员工名称
        if(null != orderRefund.getStaffId() && -1L != orderRefund.getStaffId()){
            AutoStaff staff = staffMapper.selectByPrimaryKey(orderRefund.getStaffId());
            if(!Objects.isNull(staff)){
                dto.setStaffName(staff.getName());
            }
        }
        // 开票信息
        if(Objects.equals(-1L,orderRefund.getStoreId())){
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
            if(!Objects.isNull(merchant)){
                dto.setReceiptTitle(getCompanyName(merchant.getCompanyId()));
            }
        }else {
            AutoStore store = storeMapper.selectByPrimaryKey(orderRefund.getStoreId());
            if(!Objects.isNull(store)){
                dto.setReceiptTitle(getCompanyName(store.getCompanyId()));
            }
        }
        return dto;
    }

    /**
     * Unknown or unparseable codes map to NOT_PAY rather than FAIL, which leaves the order
     * pending. REVERSE and CLOSE both collapse to FAIL here, while refreshAndUpdate stores them as
     * CANCEL and CLOSE.
     */
    private Byte convertPayStatus(String status){
        PolyTransactionStatus polyTransactionStatus = PolyTransactionStatus.getByCode(status);
        if(Objects.isNull(polyTransactionStatus)){
            return OrderPayStatusEnum.NOT_PAY.value;
        }
        switch (polyTransactionStatus) {
            case FILED:
            case REVERSE:
            case CLOSE:
                return OrderPayStatusEnum.FAIL.value;
            case SUCCESS:
                return OrderPayStatusEnum.SUCCESS.value;
            case NOT_PAY:
            case PAYING:
                return OrderPayStatusEnum.NOT_PAY.value;
            default:
                return OrderPayStatusEnum.NOT_PAY.value;
        }
    }

    /**
     * This applies the same mapping to refunds. Unknown codes, NOT_PAY and PAYING stay REFUNDING,
     * and FILED, REVERSE and CLOSE become FAIL.
     */
    private Byte convertRefundStatus(String status){
        PolyTransactionStatus polyTransactionStatus = PolyTransactionStatus.getByCode(status);
        if(Objects.isNull(polyTransactionStatus)){
            return OrderRefundStatusEnum.REFUNDING.value;
        }
        switch (polyTransactionStatus) {
            case FILED:
            case REVERSE:
            case CLOSE:
                return OrderRefundStatusEnum.FAIL.value;
            case SUCCESS:
                return OrderRefundStatusEnum.SUCCESS.value;
            case NOT_PAY:
            case PAYING:
                return OrderRefundStatusEnum.REFUNDING.value;
            default:
                return OrderRefundStatusEnum.REFUNDING.value;
        }
    }

    /**
     * 获取支付方式
     * <p>
     * 根据用户授权码判断支付方式
     * </p>
     */
    private Byte getPayEntryByAuthCode(String authCode) {

        //用户授权码长度
        int minLength = 10;

        // Null, empty, or shorter than 10 characters is rejected before the prefix check, which
        // also keeps substring(0, 2) in range.
        if (org.springframework.util.StringUtils.isEmpty(authCode) || authCode.length() < minLength) {
            throw new OpenApiUnknownErrorException("用户授权码格式有误");
        }

        String[] wechatRule = new String[]{"10", "11", "12", "13", "14", "15"};
        String[] alipayRule = new String[]{"25", "26", "27", "28", "29", "30"};
        // Only the first two characters decide the entry. For example, "134567890123456789" starts
        // with "13" and maps to WXPAY, and "62..." maps to UNIONPAY. Any prefix outside these
        // lists is logged and rejected.
        String topTwoCode = authCode.substring(0, 2);

        for (String ruleCode : wechatRule) {
            if (ruleCode.equals(topTwoCode)) {
                return PayEntryEnum.WXPAY.value;
            }
        }

        for (String ruleCode : alipayRule) {
            if (ruleCode.equals(topTwoCode)) {
                return PayEntryEnum.ALIPAY.value;
            }
        }

        String bestPayRuleCode = "51";
        String unionPayRuleCode = "62";

        Byte payType;

        if(bestPayRuleCode.equals(topTwoCode)){
            payType = PayEntryEnum.BESTPAY.value;
        }else if(unionPayRuleCode.equals(topTwoCode)){
            payType = PayEntryEnum.UNIONPAY.value;
        }else {
            log.info("{}用户授权码有误或者不支持该支付方式", authCode);
            throw new OpenApiUnknownErrorException("用户授权码有误或者不支持该支付方式");
        }

        return payType;
    }

    /** 获取渠道商商户号 */
    private String getChannelMerchantNo(){
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        return getMerchantNo(loginStaffDTO.getCompanyId());
    }

    /**
     * This throws NotLoginException when the current thread holds no logged-in staff.
     */
    private LoginStaffDTO getLoginStaffDTO(){
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        if (Objects.isNull(loginStaffDTO)) {
            throw new NotLoginException();
        }
        return loginStaffDTO;
    }

    /**
     * Only refunds with SUCCESS status are summed; REFUNDING and FAIL refunds are ignored. A null
     * or empty list gives 0.
     */
    private BigDecimal getRetiredAmount(List<AutoOrderRefund> refundList){
        //获取已退款总金额
        BigDecimal retiredAmount = new BigDecimal(0);
        if(!CollectionUtils.isEmpty(refundList)){
            for(AutoOrderRefund refund:refundList){
                if(OrderRefundStatusEnum.SUCCESS.value.equals(refund.getStatus())){
                    retiredAmount = retiredAmount.add(refund.getAmount());
                }
            }
        }
        return retiredAmount;
    }

    //刷新一个订单
    @Override
    public AutoOrderPayWithBLOBs refreshAndUpdate(RefreshCommand command) {
        AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(command.getId());
        if(Objects.isNull(orderPay)){
            throw new OpenApiUnknownErrorException("没有找到对应的订单");
        }
        Long merchantId = orderPay.getMerchantId();
        // On a Long this check is true only for null, so it works as a null check on the merchant
        // id.
        if(org.springframework.util.StringUtils.isEmpty(merchantId)){
            throw new OpenApiUnknownErrorException("该订单号没有对应的商户id");
        }
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);
        if(Objects.isNull(autoMerchant)){
            throw new OpenApiUnknownErrorException("该订单号没有对应的商户信息");
        }
        verifyAggMerchantNum(merchantId);
        // Orders whose request status is FAIL or DEFAULT are returned as stored, without querying
        // the channel and without any database write.
        if(RequestStatusEnum.FAIL.value.equals(orderPay.getRequestStatus())
                || RequestStatusEnum.DEFAULT.value.equals(orderPay.getRequestStatus())){
            //请求失败或默认状态的订单不继续查询
            return orderPay;
        }
        // This mutates the caller's command; toRefresh sees the merchant's company id and the
        // stored order number, not whatever the caller set.
        command.setCompanyId(autoMerchant.getCompanyId());
        command.setOrderNumber(orderPay.getOrderNumber());
        Result<PolyRefreshResponse> result = toRefresh(command);
        // Every failed query path throws before the order is touched, so nothing is persisted
        // unless the channel returned a parseable status.
        if (!result.isSuccess()) {
            throw new RefreshFailException("【查询失败】" + result.getErrMsg());
        }
        PolyRefreshResponse refreshResponse = result.getData();
        if (refreshResponse == null) {
            throw new RefreshFailException("【查询失败】通道未返回结果");
        }
        PolyTransactionStatus polyTransactionStatus = PolyTransactionStatus
                .getByCode(refreshResponse.getStatus());
        if (polyTransactionStatus == null) {
            throw new RefreshFailException("【查询失败】通道返回交易状态异常，无法解析");
        }
        switch (polyTransactionStatus) {
            case SUCCESS:
                orderPay.setPayStatus(OrderPayStatusEnum.SUCCESS.value);
                orderPay.setDiscount(refreshResponse.getDiscountFee());
                orderPay.setUserAmount(refreshResponse.getRealPayFee());
                //商户到账金额
                orderPay.setMerchantAmount(refreshResponse.getPaidInFee());
                orderPay.setEndTime(strToDate(refreshResponse.getPayTime()));
                break;
            case FILED:
                orderPay.setPayStatus(OrderPayStatusEnum.FAIL.value);
                break;
            case REVERSE:
                orderPay.setPayStatus(OrderPayStatusEnum.CANCEL.value);
                break;
            case CLOSE:
                orderPay.setPayStatus(OrderPayStatusEnum.CLOSE.value);
                break;
            // Any other status, such as NOT_PAY or PAYING, is stored as NOT_PAY so a later refresh
            // can query the order again.
            default:
                orderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
                break;
        }
        // The channel name and trade number are copied for every status, not only SUCCESS. The
        // update is selective, so any field the channel leaves null keeps its stored value.
        orderPay.setPayChannelName(refreshResponse.getPayChannelName());
        orderPay.setTradeNumber(refreshResponse.getTransactionNumber());
        orderPay.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
        return orderPay;
    }

}
