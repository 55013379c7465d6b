package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.Result;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.MicroPayCommand;
import com.brivitra.pay.command.MicroPayThirdCommand;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.RefreshThirdCommand;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.MicropPayThirdDTO;
import com.brivitra.pay.dto.PreOrderCacheDTO;
import com.brivitra.pay.dto.PreOrderDTO;
import com.brivitra.pay.dto.RefreshThirdDTO;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.pay.event.DefaultTransactionEventProvider;
import com.brivitra.pay.exception.ArgumentWrongException;
import com.brivitra.pay.exception.CloseFailException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.PayFailException;
import com.brivitra.pay.sal.response.PolyCloseResponse;
import com.brivitra.pay.sal.response.PolyPreOrderResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.CacheUtils;
import com.brivitra.util.SequenceGenerator;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Assert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PayServiceImpl implements PayService {

    @Autowired
    private AutoQrcodeMapper qrcodeMapper;

    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Autowired
    private AutoMerchantMapper merchantMapper;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private AutoStaffMapper staffMapper;

    @Autowired
    private AutoStoreMapper storeMapper;

    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private CacheUtils cacheUtils;

    @Autowired
    private DefaultTransactionEventProvider defaultTransactionEventProvider;

    @Override
    public PreOrderDTO preOrder(PreOrderCommand command) {
        String token = command.getToken();
        String cacheValue = cacheUtils.get("CACHE:PREORDER:" + token);
        if(StringUtils.isEmpty(cacheValue)){
            throw new PayFailException("二维码已经过期，请重新扫码");
        }
        PreOrderCacheDTO cacheDTO = JSON.parseObject(cacheValue,PreOrderCacheDTO.class);
        if(Objects.isNull(cacheDTO)){
            throw new PayFailException("二维码已经过期，请重新扫码");
        }
        String qrcodeCode = cacheDTO.getQrcodeCode();
        Long orderId = cacheDTO.getOrderId();
        AutoMerchant merchant = merchantMapper.selectByPrimaryKey(cacheDTO.getMerchantId());
        AutoOrderPayWithBLOBs orderPay = new AutoOrderPayWithBLOBs();
        if(! StringUtils.isEmpty(qrcodeCode)){
            verifyParameter(cacheDTO.getMerchantId(), cacheDTO.getStoreId(),
                    cacheDTO.getStaffId());
            AutoQrcodeExample qrcodeExample = new AutoQrcodeExample();
            qrcodeExample.createCriteria().andCodeEqualTo(qrcodeCode);
            List<AutoQrcode> qrcodeList = qrcodeMapper.selectByExample(qrcodeExample);
            if(!CollectionUtils.isEmpty(qrcodeList)){
                AutoQrcode qrcode = qrcodeList.get(0);
                verifyAmount(qrcode, command.getAmount());
                orderPay.setQrcodeId(qrcode.getId());
            }

            final String orderNumber = sequenceGenerator.getOrderSequenceNumber();
            final String indexOrderNumber = orderNumber.substring(orderNumber.length()-4);
            orderPay.setIsvId(merchant.getIsvId());
            orderPay.setAgentId(merchant.getAgentId());
            orderPay.setSubAgentId(merchant.getSubAgentId());
            orderPay.setMerchantId(merchant.getId());
            orderPay.setStoreId(cacheDTO.getStoreId());
            orderPay.setStaffId(cacheDTO.getStaffId());
            orderPay.setPayType(PayTypeEnum.UNIFIED.value);
            orderPay.setPayEntry(command.getPayEntry());
            orderPay.setPayTerminal(TerminalEnum.MERCHANT_QRCODE.value);
            orderPay.setOrderNumber(orderNumber);
            orderPay.setIndexOrderNumber(indexOrderNumber);
            orderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
            orderPay.setRefundStatus(OrderPayRefundStatusEnum.NOT_REFUND.value);
            orderPay.setAmount(command.getAmount());
            orderPay.setBody("订单付款");
            orderPay.setNote(command.getNote());
            orderPay.setCreateTime(DateUtils.round(new Date(), Calendar.SECOND));
            orderPay.setUpdateTime(new Date());
            orderPayMapper.insertSelective(orderPay);
        }else{
            if(Objects.isNull(orderId)){
                throw new PayFailException("支付方式有误");
            }
            orderPay = orderPayMapper.selectByPrimaryKey(orderId);
            if(! RequestStatusEnum.DEFAULT.value.equals(orderPay.getRequestStatus())){
                throw new PayFailException("该订单请勿重复操作");
            }
            orderPay.setRequestStatus(RequestStatusEnum.UNKNOWN.value);
            orderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
            orderPay.setUpdateTime(new Date());
            orderPay.setPayEntry(command.getPayEntry());
            orderPay.setNote(command.getNote());
            if(StringUtils.isEmpty(orderPay.getBody())) orderPay.setBody("订单付款");
            orderPayMapper.updateByPrimaryKeySelective(orderPay);
        }
        Result<PolyPreOrderResponse> orderResponse = toPreOrder(orderPay, merchant.getCompanyId());
        PolyPreOrderResponse response = orderResponse.getData();
        AutoOrderPayWithBLOBs orderPayWithBLOBs = new AutoOrderPayWithBLOBs();
        orderPayWithBLOBs.setId(orderPay.getId());
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderPay.getId());
        timeoutStatusRefreshDto.setOrderNumber(orderPay.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        if(! orderResponse.isSuccess()){
            if("00000012".equals(orderResponse.getErrCode())){
                if("0".equals(orderResponse.getErrMsg())){
                    defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);
                }else{
                    orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
                }
                orderPayWithBLOBs.setRequestStatus(new Byte(orderResponse.getErrMsg()));
                orderPayWithBLOBs.setUpdateTime(new Date());
                orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
                throw new PayFailException("下单失败");
            }else{
                orderPayWithBLOBs.setErrorMessage(orderResponse.getErrMsg());
                orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
                orderPayWithBLOBs.setUpdateTime(new Date());
                orderPayWithBLOBs.setRequestStatus((byte) 1);
                orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
                throw new PayFailException(orderResponse.getErrMsg());
            }
        }
        orderPayWithBLOBs.setPayChannelName(response.getPayChannelName());
        orderPayWithBLOBs.setTradeNumber(response.getTransactionNumber());
        orderPayWithBLOBs.setIndexTradeNumber(response.getTransactionNumber()
                .substring(response.getTransactionNumber().length()-4));
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayWithBLOBs.setRequestStatus((byte) 1);
        orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        cacheUtils.delete(token);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);
        PreOrderDTO dto = new PreOrderDTO();
        dto.setUrl(response.getPaymentUrl());
        return dto;
    }

    @Override
    public OrderPayInfoDTO refresh(RefreshCommand command) {
        AutoOrderPayWithBLOBs  autoOrderPay = orderPayMapper.selectByPrimaryKey(command.getId());
        Assert.assertNotNull("没有找到对应的订单", autoOrderPay);
        verifyOrderPayRange(autoOrderPay);
        AutoOrderPay orderPay =  refreshAndUpdate(command);
        OrderPayInfoDTO orderPayInfoDTO = new OrderPayInfoDTO();
        orderPayInfoDTO.setId(orderPay.getId());
        orderPayInfoDTO.setPayTime(orderPay.getEndTime());
        orderPayInfoDTO.setCreateTime(orderPay.getCreateTime());
        orderPayInfoDTO.setNote(orderPay.getNote());
        orderPayInfoDTO.setOrderNumber(orderPay.getOrderNumber());
        orderPayInfoDTO.setAmount(orderPay.getAmount());
        orderPayInfoDTO.setPayEntry(orderPay.getPayEntry());
        orderPayInfoDTO.setPayTerminal(orderPay.getPayTerminal());
        orderPayInfoDTO.setPayType(orderPay.getPayType());
        orderPayInfoDTO.setStatus(orderPay.getPayStatus());
        orderPayInfoDTO.setRequestStatus(orderPay.getRequestStatus());
        orderPayInfoDTO.setPayChannelName(orderPay.getPayChannelName());
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if(null != orderPay.getStaffId() && -1 != orderPay.getStaffId()){
                AutoStaff staff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
                if(!Objects.isNull(staff)){
                    orderPayInfoDTO.setStaffName(staff.getName());
                }
            }
            if(null != orderPay.getStoreId() && -1 != orderPay.getStoreId()){
                AutoStore store = storeMapper.selectByPrimaryKey(orderPay.getStoreId());
                orderPayInfoDTO.setStoreName(getCompanyName(store.getCompanyId()));
            }
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            orderPayInfoDTO.setMerchantName(getCompanyName(merchant.getCompanyId()));
        }else {
            AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderPay.getAgentId());
            AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(orderPay.getSubAgentId());
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            orderPayInfoDTO.setAgentName(getCompanyName(agent.getCompanyId()));
            if(!Objects.isNull(subAgent)){
                orderPayInfoDTO.setSubAgentName(getCompanyName(subAgent.getCompanyId()));
            }
            orderPayInfoDTO.setMerchantName(getCompanyName(merchant.getCompanyId()));
        }
        BigDecimal refundAmount = getRefundAmount(orderPay.getId());
        orderPayInfoDTO.setRefundableAmount(orderPay.getAmount().subtract(refundAmount));
        orderPayInfoDTO.setOrderRefundNumberList(getOrderRefundNumber(orderPay.getId()));
        return orderPayInfoDTO;
    }

    @Override
    public OrderPayInfoDTO refreshAuto(RefreshCommand command) {
        AutoOrderPay orderPay = refreshAndUpdate(command);
        OrderPayInfoDTO orderPayInfoDTO = new OrderPayInfoDTO();
        orderPayInfoDTO.setId(orderPay.getId());
        orderPayInfoDTO.setPayTime(orderPay.getEndTime());
        orderPayInfoDTO.setCreateTime(orderPay.getCreateTime());
        orderPayInfoDTO.setNote(orderPay.getNote());
        orderPayInfoDTO.setOrderNumber(orderPay.getOrderNumber());
        orderPayInfoDTO.setAmount(orderPay.getAmount());
        orderPayInfoDTO.setPayEntry(orderPay.getPayEntry());
        orderPayInfoDTO.setPayTerminal(orderPay.getPayTerminal());
        orderPayInfoDTO.setPayType(orderPay.getPayType());
        orderPayInfoDTO.setStatus(orderPay.getPayStatus());
        orderPayInfoDTO.setRequestStatus(orderPay.getRequestStatus());
        return orderPayInfoDTO;
    }

    @Override
    public RefreshThirdDTO refreshThird(RefreshThirdCommand command) {

        if(StringUtils.isEmpty(command.getOutTradeNo()) && StringUtils.isEmpty(command.getTradeNo())){
            throw new OpenApiParameterException("trade_no和out_trade_no不能都为空,必须传其中一个");
        }
        AutoOrderPayThird autoOrderPayThird = getOrderPayThirdByTradeNo(command.getTradeNo(),command.getOutTradeNo(),command.getAppid());

        RefreshCommand refreshCommand = new RefreshCommand();
        refreshCommand.setId(autoOrderPayThird.getOrderPayId());
        AutoOrderPayWithBLOBs orderPay = refreshAndUpdate(refreshCommand);

        RefreshThirdDTO dto = new RefreshThirdDTO();
        dto.setBody(orderPay.getBody());
        dto.setDetail(orderPay.getDetail());
        dto.setAttach(orderPay.getAttach());
        dto.setTradeStatus(convertOpenApiPayStatus(orderPay.getPayStatus()));
        dto.setTradeRefundStatus(convertOpenApiPayOrderRefundStatus(orderPay.getRefundStatus()));
        int totalAmount = orderPay.getAmount().multiply(new BigDecimal(100)).intValue();
        dto.setTradeAmount(totalAmount);
        dto.setTradeNo(orderPay.getOrderNumber());
        dto.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
        dto.setPayEntry(orderPay.getPayEntry());
        dto.setEndTime(org.springframework.util.StringUtils.isEmpty(orderPay.getEndTime()) ? null:DateFormatUtils.format(orderPay.getEndTime(),"yyyy-MM-dd HH:mm:ss"));

        dto.setAppid(command.getAppid());
        dto.setNonceStr(command.getNonceStr());
        dto.setSign(command.getSign());
        dto.setMerchantNo(command.getMerchantNo());

        AutoStaff autoStaff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
        dto.setOpenId(Objects.isNull(autoStaff) ? null:autoStaff.getStaffNum());
        dto.setCode(OpenApiCodeEnum.SUCCESS.code);
        return dto;
    }

    @Override
    public void close(CloseCommand command) {
        AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(command.getId());
        Assert.assertNotNull("没有找到对应的订单", orderPay);
        Long merchantId = orderPay.getMerchantId();
        Assert.assertNotNull("该订单号没有对应的商户id", merchantId);
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);
        Assert.assertNotNull("该订单号没有对应的商户信息", autoMerchant);
        command.setCompanyId(autoMerchant.getCompanyId());
        command.setOrderNumber(orderPay.getOrderNumber());
        Result<PolyCloseResponse> result = toClose(command);
        if(! result.isSuccess()){
            throw new CloseFailException("【关单失败】" + result.getErrMsg());
        }
        PolyCloseResponse closeResponse = result.getData();
        if(closeResponse == null){
            throw new CloseFailException("【关单失败】通道未返回结果");
        }
        orderPay.setPayStatus(OrderPayStatusEnum.CLOSE.value);
        orderPay.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
    }

    @Override
    public MicropPayResultDTO micropay(MicroPayCommand command) {
        if(!PayTypeEnum.MICROPAY.value.equals(command.getPayType())&&
                !PayTypeEnum.FACE.value.equals(command.getPayType())){
            throw new ArgumentWrongException();
        }
        final LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        verifyAggMerchantNum(loginStaffDTO.getMerchantId());
        final AutoOrderPayWithBLOBs autoOrderPay
                = createInitOrder(command.getAmount(), command.getPayType(),
                command.getPayTerminal(), command.getAuthCode(), "订单付款", null, null, command.getNote(), getLoginStaffDTO());
        MicropPayResultDTO dto = execMicropay(command.getAuthCode(), autoOrderPay);
        return dto;
    }

    @Override
    public MicropPayThirdDTO micropayThird(MicroPayThirdCommand command) {
        final AutoMerchant merchant = getMerchantBySequenceNum(command.getMerchantNo());
        verifyAggMerchantNum(merchant.getId());
        verifyOrderNumberUniqueness(command.getAppid(), command.getOutTradeNo());
        final BigDecimal amount = new BigDecimal(command.getTotalAmount().intValue()).divide(new BigDecimal(100));
        final AutoOrderPayWithBLOBs autoOrderPay
                = createInitOrder(amount, PayTypeEnum.MICROPAY.value, TerminalEnum.MERCHANT_API.value,
                command.getAuthCode(),
                command.getBody(), command.getDetail(), command.getAttach(), null,
                getLoginStaffThird(merchant, command.getOpenId()));
        createOrderPayThird(command.getOutTradeNo(), autoOrderPay.getId(), command.getAppid());
        MicropPayResultDTO dto = execMicropay(command.getAuthCode(), autoOrderPay);
        final MicropPayThirdDTO thirdDTO = toMicropPayThirdDTO(command, dto);
        return thirdDTO;
    }



}
