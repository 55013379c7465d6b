package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.constant.PolyPayTypeEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoDeviceHasQrcodeMapper;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoMerchantSettingMapper;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.command.UnifiedPayCommand;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderBillFileMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoOrderRefundThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.PreOrderCacheDTO;
import com.brivitra.pay.dto.QrcodepayDTO;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.pay.dto.UnifiedPayDTO;
import com.brivitra.pay.event.DefaultTransactionEventProvider;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OpenApplicationException;
import com.brivitra.pay.sal.AliyunMqttCloudAudioInterface;
import com.brivitra.pay.sal.CouldAudioInterface;
import com.brivitra.pay.sal.CouldPrinterInterface;
import com.brivitra.pay.sal.OneNetCloudAudioInterface;
import com.brivitra.pay.sal.PayInterface;
import com.brivitra.pay.sal.response.PolyUnifiedPayResponse;
import com.brivitra.util.CacheUtils;
import com.brivitra.util.S3Utils;
import com.brivitra.util.SequenceGenerator;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class PayServiceImpl implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);

    @Autowired
    private AutoQrcodeMapper qrcodeMapper;

    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    @Autowired
    private AutoOrderPayThirdMapper orderPayThirdMapper;

    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    @Autowired
    private AutoOrderRefundThirdMapper orderRefundThirdMapper;

    @Autowired
    private CouldAudioInterface couldAudioInterface;

    @Autowired
    private AutoMerchantMapper merchantMapper;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private AutoCompanyMapper companyMapper;

    @Autowired
    private AutoStaffMapper staffMapper;

    @Autowired
    private AutoStoreMapper storeMapper;

    @Autowired
    private AutoOpenApplicationMapper openApplicationMapper;

    @Autowired
    private AutoOrderBillFileMapper orderBillFileMapper;

    @Autowired
    private AutoDeviceHasQrcodeMapper deviceHasQrcodeMapper;

    @Autowired
    private AutoDeviceMapper deviceMapper;

    @Autowired
    private OneNetCloudAudioInterface oneNetCloudAudioInterface;

    @Autowired
    private AliyunMqttCloudAudioInterface aliyunMqttCloudAudioInterface;

    @Autowired
    private CouldPrinterInterface couldPrinterInterface;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private PayInterface payInterface;

    @Autowired
    private ConfigConstant configConstant;

    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private CacheUtils cacheUtils;

    @Autowired
    private DefaultTransactionEventProvider defaultTransactionEventProvider;

    @Autowired
    private S3Utils s3Utils;

    @Autowired
    private AutoMerchantSettingMapper merchantSettingMapper;

    @Value("${com.system:}")
    private String system;

    // 推送策略时延（毫秒）
    private static final Long[] STRATEGY_TIME = {60*1000L, 2*60*1000L, 5*60*1000L, 5*60*1000L, 20*60*1000L, 30*60*1000L, 60*60*1000L, 2*60*60*1000L};


    private final String KEY_PREORDER = "CACHE:PREORDER";

    private final Integer TIMEOUT = 60 * 60;

    final String PAYMENT = "订单付款";

    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    /**
     * 第三方通知推送，失败时按延时策略重新推送
     *
     * @param sendInformCommand 通知命令
     */
    @Override
    public void sendInform(SendInformCommand sendInformCommand) {
        String sendUrl = sendInformCommand.getSendUrl();
        // 推送等级为空时不推送
        Integer nextIndex = sendInformCommand.getNextIndex();
        List<Long> strategyLevel = sendInformCommand.getStrategyLevel();
        log.info("第三方url={},下次延时等级={},延时策略集合={}", sendUrl, nextIndex, JSONObject.toJSONString(strategyLevel));
        RestTemplate restTemplate = new RestTemplate();
        try {
            String parameter = sendInformCommand.getParameter();
            log.info("第三方请求参数={}", parameter);
            HttpHeaders headers = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            headers.setContentType(type);
            headers.add("Accept", MediaType.APPLICATION_JSON.toString());
            HttpEntity<String> formEntity = new HttpEntity<String>(parameter, headers);
            ResponseEntity<String> stringResponseEntity = restTemplate.postForEntity(sendUrl, formEntity, String.class);
            String result = stringResponseEntity.getBody();
            log.info("第三方响应结果={}", result);
            if (StringUtils.isNotBlank(result) && !"SUCCESS".equals(result.toUpperCase())
                    && strategyLevel !=null && nextIndex !=null && nextIndex < strategyLevel.size()) {
                sendInformCommand.setNextIndex(nextIndex + 1);
                long timeoutMillis = strategyLevel.get(nextIndex);
                defaultTransactionEventProvider.sendInform(sendInformCommand,timeoutMillis);
            }
        } catch (Exception e) {
            log.error("context:{}", e);
                if(strategyLevel !=null && nextIndex !=null && nextIndex < strategyLevel.size()){
                    sendInformCommand.setNextIndex(nextIndex + 1);
                    long timeoutMillis = strategyLevel.get(nextIndex);
                    defaultTransactionEventProvider.sendInform(sendInformCommand,timeoutMillis);
                }
            }
    }

    @Override
    public QrcodepayDTO qrcodepay(QrcodepayCommand command) {
        checkVersion(command.getVersion());
        checkTradeNo(command.getAppid(), command.getOutTradeNo());

        //查询商户信息
        AutoCompanyExample companyExample = new AutoCompanyExample();
        companyExample.createCriteria().andSequenceNumEqualTo(command.getMerchantNo());
        List<AutoCompany> companyList = companyMapper.selectByExample(companyExample);
        if (CollectionUtils.isEmpty(companyList)) {
            throw new OpenApiParameterException("未找到公司记录，请联系管理员");
        }
        AutoCompany company = companyList.get(0);
        if (org.springframework.util.StringUtils.isEmpty(company.getAggMerchantNum())) {
            throw new OpenApiUnknownErrorException("未找到聚合商户号，请确认是否已进件");
        }

        AutoMerchantExample merchantExample = new AutoMerchantExample();
        merchantExample.createCriteria().andCompanyIdEqualTo(company.getId());
        List<AutoMerchant> merchantList = merchantMapper.selectByExample(merchantExample);
        if (CollectionUtils.isEmpty(merchantList)) {
            throw new OpenApiUnknownErrorException("商户信息有误，请联系系统管理员");
        }
        AutoMerchant merchant = merchantList.get(0);
        if (IsDisabledEnum.YES.value.equals(merchant.getIsDisabled())) {
            throw new OpenApiUnknownErrorException("商户已被禁用，请联系管理员");
        }

        if (IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())) {
            throw new OpenApiUnknownErrorException("商户已被删除，请联系管理员");
        }

        AutoOpenApplicationExample openApplicationExample = new AutoOpenApplicationExample();
        openApplicationExample.createCriteria().andAppidEqualTo(command.getAppid()).andCompanyIdEqualTo(merchant.getCompanyId());
        List<AutoOpenApplication> openApplicationList = openApplicationMapper.selectByExample(openApplicationExample);

        if (CollectionUtils.isEmpty(openApplicationList)) {
            throw new OpenApplicationException();
        }
        AutoOpenApplication openApplication = openApplicationList.get(0);

        Long staffId = -1L;
        if (!org.springframework.util.StringUtils.isEmpty(command.getOpenId())) {
            //查询员工信息
            AutoStaffExample staffExample = new AutoStaffExample();
            staffExample.createCriteria().andStaffNumEqualTo(command.getOpenId());
            List<AutoStaff> staffList = staffMapper.selectByExample(staffExample);
            if (!CollectionUtils.isEmpty(staffList)) {
                staffId = staffList.get(0).getId();
            }
        }

        AutoOrderPayWithBLOBs autoOrderPay = new AutoOrderPayWithBLOBs();
        autoOrderPay.setIsvId(merchant.getIsvId());
        autoOrderPay.setAgentId(merchant.getAgentId());
        autoOrderPay.setSubAgentId(merchant.getSubAgentId());
        autoOrderPay.setMerchantId(merchant.getId());
        autoOrderPay.setStaffId(staffId);

        autoOrderPay.setAmount(new BigDecimal(command.getTotalAmount().intValue()).divide(new BigDecimal(100)));
        autoOrderPay.setBody(command.getBody());
        autoOrderPay.setDetail(command.getDetail());
        autoOrderPay.setAttach(command.getAttach());
        // 系统订单号
        String orderNumber = sequenceGenerator.getOrderSequenceNumber();
        autoOrderPay.setOrderNumber(orderNumber);
        autoOrderPay.setIndexOrderNumber(orderNumber.substring(orderNumber.length() - 4));
        autoOrderPay.setPayTerminal(TerminalEnum.MERCHANT_API.value);

        autoOrderPay.setPayType(PayTypeEnum.UNIFIED.value);
        autoOrderPay.setRequestStatus(RequestStatusEnum.DEFAULT.value);
        autoOrderPay.setPayEntry(PayEntryEnum.WAIT.value);
        autoOrderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
        autoOrderPay.setCreateTime(new Date());
        autoOrderPay.setUpdateTime(new Date());
        orderPayMapper.insertSelective(autoOrderPay);

        AutoOrderPayThird orderPayThird = new AutoOrderPayThird();
        orderPayThird.setAppid(command.getAppid());
        orderPayThird.setOrderPayId(autoOrderPay.getId());
        orderPayThird.setOutOrderNum(command.getOutTradeNo());
        orderPayThird.setCallbackUrl(command.getReturnUrl());
        orderPayThird.setUpdateTime(new Date());
        orderPayThird.setCreateTime(new Date());
        orderPayThirdMapper.insertSelective(orderPayThird);

        String code = UUID.randomUUID().toString();
        String paymentUrl = jubeerHostConstant.getH5Web() + "?code=" + code;

        PreOrderCacheDTO preOrderCacheDTO = new PreOrderCacheDTO();
        preOrderCacheDTO.setOrderId(autoOrderPay.getId());
        preOrderCacheDTO.setStaffId(autoOrderPay.getStaffId());
        preOrderCacheDTO.setMerchantId(autoOrderPay.getMerchantId());
        preOrderCacheDTO.setTimeout(TIMEOUT);
        //存入缓存
        cacheUtils.set(KEY_PREORDER + ":" + code, JSON.toJSONString(preOrderCacheDTO), TIMEOUT);

        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(autoOrderPay.getId());
        timeoutStatusRefreshDto.setOrderNumber(autoOrderPay.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);

        QrcodepayDTO qrcodepayDTO = new QrcodepayDTO();
        qrcodepayDTO.setPaymentUrl(paymentUrl);
        qrcodepayDTO.setAppid(command.getAppid());
        qrcodepayDTO.setNonceStr(RandomStringUtils.randomNumeric(24));
        qrcodepayDTO.setTradeNo(orderNumber);
        qrcodepayDTO.setSign(SignatureUtils.sign(qrcodepayDTO, openApplication.getSecret()));
        qrcodepayDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
        return qrcodepayDTO;
    }

    @Override
    public UnifiedPayDTO unifiedPay(UnifiedPayCommand command) {
        checkVersion(command.getVersion());
        checkTradeNo(command.getAppid(), command.getOutTradeNo());
        //初始化支付类型
        byte polyPayType;

        if(PayTypeEnum.APPLET.value.equals(command.getPayType())){
            polyPayType = PolyPayTypeEnum.APPLET.value;
        } else if(PayTypeEnum.UNIFIED.value.equals(command.getPayType())){
            polyPayType = PolyPayTypeEnum.C2B.value;
        } else if(PayTypeEnum.APP.value.equals(command.getPayType())){
            polyPayType = PolyPayTypeEnum.APP.value;
        } else {
            throw new OpenApiUnknownErrorException("pay_type参数有误，请再次确认");
        }
        //校验商户信息
        AutoMerchant merchant = getMerchantByMerchantNo(command.getMerchantNo());
        verifyMerchantStatus(merchant);
        AutoOpenApplication openApplication = getOpenApplication(command.getAppid(), merchant.getCompanyId());

        Long staffId = -1L;
        if (!org.springframework.util.StringUtils.isEmpty(command.getOpenId())) {
            //查询员工信息
            AutoStaffExample staffExample = new AutoStaffExample();
            staffExample.createCriteria().andStaffNumEqualTo(command.getOpenId());
            List<AutoStaff> staffList = staffMapper.selectByExample(staffExample);
            if (!CollectionUtils.isEmpty(staffList)) {
                staffId = staffList.get(0).getId();
            }
        }
        //初始化订单
        AutoOrderPayWithBLOBs orderPayWithBLOBs = initOrderPay(merchant.getIsvId(), merchant.getAgentId(), merchant.getSubAgentId(),
                merchant.getId(), staffId, new BigDecimal(command.getTotalAmount().intValue()).divide(new BigDecimal(100)),
                command.getBody()==null ? PAYMENT : command.getBody(),
                command.getDetail(), command.getAttach(),
                TerminalEnum.MERCHANT_API.value, command.getPayType(), RequestStatusEnum.UNKNOWN.value,
                command.getPayEntry(), OrderPayStatusEnum.NOT_PAY.value);
        //初始化第三方订单
        initOrderPayThird(command.getAppid(), orderPayWithBLOBs.getId(), command.getOutTradeNo(), command.getReturnUrl());

        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderPayWithBLOBs.getId());
        timeoutStatusRefreshDto.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);

        Result<PolyUnifiedPayResponse> result;
        try {
            result = toUnifiedPay(orderPayWithBLOBs,
                    jubeerHostConstant.getQrcodePayApi() + "/qrcodepay/callback", command.getSubAppid(),
                    command.getSubOpenId(), command.getPayerId(), polyPayType, command.getSpbillCreateIp());
        } catch (Exception e) {
            orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
            orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.FAIL.value);
            //保存失败原因
            orderPayWithBLOBs.setErrorMessage(e.getMessage());
            orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
            throw new OpenApiUnknownErrorException("异常错误，请联系管理员：" + e.getMessage());
        }

        UnifiedPayDTO unifiedPayDTO = new UnifiedPayDTO();

        if (result.isSuccess()) {
            PolyUnifiedPayResponse data = result.getData();

            Map payInfoMap = JSONObject.parseObject(data.getPayInfo(), Map.class);
            payInfoMap.remove("orderNumber");
            payInfoMap.remove("tradeNumber");
            String tradeNumber = (String) payInfoMap.get("transactionNumber");
            orderPayWithBLOBs.setTradeNumber(tradeNumber);
            orderPayWithBLOBs.setIndexTradeNumber(tradeNumber.substring(tradeNumber.length() - 4));
            orderPayWithBLOBs.setPayChannelName(data.getPayChannelName());
            orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            payInfoMap.remove("transactionNumber");
            String payInfo = JSON.toJSONString(payInfoMap);

            unifiedPayDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
            unifiedPayDTO.setPayInfo(payInfo);
        } else {
            unifiedPayDTO.setCode(OpenApiCodeEnum.ERROE_CODE_3001.code);
            unifiedPayDTO.setErrMsg(result.getErrMsg());
            orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
            orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            orderPayWithBLOBs.setErrorMessage(result.getErrMsg());
        }
        orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        unifiedPayDTO.setAppid(command.getAppid());
        unifiedPayDTO.setTradeNo(orderPayWithBLOBs.getOrderNumber());
        unifiedPayDTO.setNonceStr(RandomStringUtils.randomNumeric(24));
        unifiedPayDTO.setMerchantNo(command.getMerchantNo());
        unifiedPayDTO.setOpenId(command.getOpenId());
        unifiedPayDTO.setSign(SignatureUtils.sign(unifiedPayDTO, openApplication.getSecret()));
        return unifiedPayDTO;
    }
}
