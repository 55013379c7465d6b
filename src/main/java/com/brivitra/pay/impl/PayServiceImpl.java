/*
 * Runs payments for logged-in staff, identified through StaffThreadLocalUtils, and for open API
 * clients identified by appid and merchant number, whose replies are signed with the client
 * application's secret. Most payment and refund methods validate the merchant, insert a pending
 * local row, send a signed request through PayInterface, then write the channel result back with
 * selective updates. A QR payment spans several calls: qrcodepay or selectInformation caches a
 * token under CACHE:PREORDER, preOrder consumes it, and callback later marks the order paid,
 * drives bound devices and notifies the client URL with retries. Pending orders are handed to the
 * event provider for a timeout refresh.
 */
package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.CjRespCode;
import com.brivitra.constant.ConfigConstant;
import com.brivitra.constant.DeviceDockModeEnum;
import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsBindedEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.constant.MerchantSettingsEnum;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayExceptionCodeTypeEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.PolyPayTypeEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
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
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceHasQrcode;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoMerchantSetting;
import com.brivitra.management.dao.model.AutoMerchantSettingExample;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dao.model.AutoStoreExample;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.CloseCommand;
import com.brivitra.pay.command.DownloadBillCommand;
import com.brivitra.pay.command.GetSdkAuthCommand;
import com.brivitra.pay.command.MicroPayCommand;
import com.brivitra.pay.command.MicroPayThirdCommand;
import com.brivitra.pay.command.OpenApiCallbackCommand;
import com.brivitra.pay.command.PayCallbackCommand;
import com.brivitra.pay.command.PreOrderCommand;
import com.brivitra.pay.command.QrcodepayCommand;
import com.brivitra.pay.command.QrcodepayGetInformationCommand;
import com.brivitra.pay.command.RefreshCommand;
import com.brivitra.pay.command.RefreshThirdCommand;
import com.brivitra.pay.command.RefundCommand;
import com.brivitra.pay.command.RefundListThirdCommand;
import com.brivitra.pay.command.RefundRefreshCommand;
import com.brivitra.pay.command.RefundRefreshThirdCommand;
import com.brivitra.pay.command.RefundThirdCommand;
import com.brivitra.pay.command.ReverseCommand;
import com.brivitra.pay.command.ReverseThirdCommand;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.command.UnifiedPayCommand;
import com.brivitra.pay.constant.MicroPayStatusEnum;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.constant.OpenApiPayOrderRefundStatusEnum;
import com.brivitra.pay.constant.OpenApiPayStatusEnum;
import com.brivitra.pay.constant.OpenApiRefundStatusEnum;
import com.brivitra.pay.constant.PayNeedQueryEnum;
import com.brivitra.pay.constant.PolyFaceTagEnum;
import com.brivitra.pay.constant.PolyPayEntryEnum;
import com.brivitra.pay.constant.RequestStatusEnum;
import com.brivitra.pay.dao.AutoOrderBillFileMapper;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.AutoOrderRefundMapper;
import com.brivitra.pay.dao.AutoOrderRefundThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderBillFile;
import com.brivitra.pay.dao.model.AutoOrderBillFileExample;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayThirdExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dao.model.AutoOrderRefundExample;
import com.brivitra.pay.dao.model.AutoOrderRefundThird;
import com.brivitra.pay.dao.model.AutoOrderRefundThirdExample;
import com.brivitra.pay.dto.DownloadBillThirdDTO;
import com.brivitra.pay.dto.GetSdkAuthDTO;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.MicropPayThirdDTO;
import com.brivitra.pay.dto.PreOrderCacheDTO;
import com.brivitra.pay.dto.PreOrderDTO;
import com.brivitra.pay.dto.QrcodepayDTO;
import com.brivitra.pay.dto.QrcodepayGetInformationDTO;
import com.brivitra.pay.dto.RefreshThirdDTO;
import com.brivitra.pay.dto.RefundDTO;
import com.brivitra.pay.dto.RefundInfoThirdDTO;
import com.brivitra.pay.dto.RefundListThirdDTO;
import com.brivitra.pay.dto.RefundRefreshDTO;
import com.brivitra.pay.dto.RefundRefreshThirdDTO;
import com.brivitra.pay.dto.RefundThirdDTO;
import com.brivitra.pay.dto.ReverseThirdDTO;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.pay.dto.UnifiedPayDTO;
import com.brivitra.pay.event.DefaultTransactionEventProvider;
import com.brivitra.pay.exception.ArgumentWrongException;
import com.brivitra.pay.exception.CloseFailException;
import com.brivitra.pay.exception.OpenApiNotExistBillException;
import com.brivitra.pay.exception.OpenApiNotExistOrderException;
import com.brivitra.pay.exception.OpenApiOrderNoExitException;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiParameterException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.OpenApplicationException;
import com.brivitra.pay.exception.OrderIllegalAccessException;
import com.brivitra.pay.exception.OrderNoExitException;
import com.brivitra.pay.exception.OrderRefundNoExitException;
import com.brivitra.pay.exception.PayFailException;
import com.brivitra.pay.exception.QrcodeStatusException;
import com.brivitra.pay.exception.RefreshFailException;
import com.brivitra.pay.exception.RefundNotPasswordException;
import com.brivitra.pay.exception.RefundPasswordException;
import com.brivitra.pay.sal.AliyunMqttCloudAudioInterface;
import com.brivitra.pay.sal.CouldAudioInterface;
import com.brivitra.pay.sal.CouldPrinterInterface;
import com.brivitra.pay.sal.OneNetCloudAudioInterface;
import com.brivitra.pay.sal.PayInterface;
import com.brivitra.pay.sal.constant.PolyTransactionStatus;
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
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.exception.NotLoginException;
import com.brivitra.util.AESUtils;
import com.brivitra.util.CacheUtils;
import com.brivitra.util.S3Utils;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SpringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

@Service
public class PayServiceImpl implements PayService {

    private static final Logger log = LoggerFactory.getLogger(PayServiceImpl.class);

    /**
     * Queried by code so that selectInformation and preOrder can tell a printed static QR code,
     * which has a row here, from a dynamic payment token, which exists only in the cache.
     */
    @Autowired
    private AutoQrcodeMapper qrcodeMapper;

    /**
     * Holds the local payment orders. The payment paths insert or reuse a row here before
     * contacting the channel, and later writes patch the same row by primary key.
     */
    @Autowired
    private AutoOrderPayMapper orderPayMapper;

    /**
     * Links an order to the open API client's appid, out trade number and callback URL. Lookups by
     * appid plus out trade number decide uniqueness and find orders for the Third methods.
     */
    @Autowired
    private AutoOrderPayThirdMapper orderPayThirdMapper;

    /**
     * Refund rows per order. Their statuses feed the retired amount, the refund count limit, the
     * refundable amount and the order's refund status.
     */
    @Autowired
    private AutoOrderRefundMapper orderRefundMapper;

    /**
     * Maps a refund row to the client's out refund number under an appid, and to the third-party
     * pay row it belongs to.
     */
    @Autowired
    private AutoOrderRefundThirdMapper orderRefundThirdMapper;

    /**
     * Used in callback for INTERFACE-docked devices whose factory device id is not 3. Devices with
     * factory id 3 go to the printer interface instead.
     */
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

    /**
     * Used in callback for devices whose dock mode is ONENET_MQTT. It receives the whole device
     * row, not just its number.
     */
    @Autowired
    private OneNetCloudAudioInterface oneNetCloudAudioInterface;

    /**
     * Used in callback for devices whose dock mode is ALIYUN_MQTT. It receives the order and the
     * device number.
     */
    @Autowired
    private AliyunMqttCloudAudioInterface aliyunMqttCloudAudioInterface;

    @Autowired
    private CouldPrinterInterface couldPrinterInterface;

    /**
     * Resolves company rows by id for display names, aggregate merchant numbers and the company
     * check that comes before callback signs a notification.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Sends every signed channel request in this class: pre-order, unified pay, micropay, refresh,
     * close, refund, refund refresh, reverse and SDK auth.
     */
    @Autowired
    private PayInterface payInterface;

    /**
     * Supplies the platform appid and secret used to sign channel requests. Replies to open API
     * clients are signed with the client application's own secret instead.
     */
    @Autowired
    private ConfigConstant configConstant;

    /**
     * Issues order numbers and refund numbers. The last four characters of each are stored as an
     * index number beside the full value.
     */
    @Autowired
    private SequenceGenerator sequenceGenerator;

    /**
     * Holds pre-order tokens as JSON PreOrderCacheDTO strings between the QR scan and preOrder. An
     * expired entry makes the code unusable.
     */
    @Autowired
    private CacheUtils cacheUtils;

    /**
     * Receives timeout-refresh events for pending orders, and the delayed notification retries
     * scheduled by sendInform.
     */
    @Autowired
    private DefaultTransactionEventProvider defaultTransactionEventProvider;

    /**
     * Builds the expiring download links for bill CSV files in downloadBillThird.
     */
    @Autowired
    private S3Utils s3Utils;

    /**
     * Read by verifyPassword for the merchant's RefundSettings group, which decides whether a
     * refund needs a password.
     */
    @Autowired
    private AutoMerchantSettingMapper merchantSettingMapper;

    /**
     * Selects where downloadBillThird takes its bill URL from: the stored bill file table, or a
     * link built to a CSV key.
     */
    @Value("${com.system:}")
    private String system;

    // 推送策略时延（毫秒）
    private static final Long[] STRATEGY_TIME = {60*1000L, 2*60*1000L, 5*60*1000L, 5*60*1000L, 20*60*1000L, 30*60*1000L, 60*60*1000L, 2*60*60*1000L};


    /**
     * Key prefix for pre-order tokens. qrcodepay appends a colon and the code, which gives exactly
     * the key that selectInformation and preOrder build with their literal CACHE:PREORDER: prefix.
     */
    private final String KEY_PREORDER = "CACHE:PREORDER";

    /**
     * 3600, passed as the expiry argument to cacheUtils.set and also recorded in each cached
     * PreOrderCacheDTO.
     */
    private final Integer TIMEOUT = 60 * 60;

    /**
     * Default order body that unifiedPay uses when the client sends none. An empty string is not
     * replaced.
     */
    final String PAYMENT = "订单付款";

    /**
     * Supplies the H5 payment page base URL that qrcodepay returns and the QR code pay API host
     * that receives channel callbacks.
     */
    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    /**
     * 第三方通知推送，失败时按延时策略重新推送
     *
     * @param sendInformCommand 通知命令
     */
    @Override
    public void sendInform(SendInformCommand sendInformCommand) {
        // Posts the stored JSON body to the client URL once per call. Retries are not looped here.
        // They are handed to the event provider with a delay taken from the command's own strategy
        // list.
        String sendUrl = sendInformCommand.getSendUrl();
        // 推送等级为空时不推送
        Integer nextIndex = sendInformCommand.getNextIndex();
        List<Long> strategyLevel = sendInformCommand.getStrategyLevel();
        log.info("第三方url={},下次延时等级={},延时策略集合={}", sendUrl, nextIndex, JSONObject.toJSONString(strategyLevel));
        // A new RestTemplate with default settings is built per call, so nothing is shared between
        // notifications.
        RestTemplate restTemplate = new RestTemplate();
        try {
            String parameter = sendInformCommand.getParameter();
            log.info("第三方请求参数={}", parameter);
            HttpHeaders headers = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            headers.setContentType(type);
            headers.add("Accept", MediaType.APPLICATION_JSON.toString());
            HttpEntity<String> formEntity = new HttpEntity<String>(parameter, headers);
            // RestTemplate raises an exception for 4xx and 5xx replies, so those reach the catch
            // block below rather than the body check.
            ResponseEntity<String> stringResponseEntity = restTemplate.postForEntity(sendUrl, formEntity, String.class);
            String result = stringResponseEntity.getBody();
            log.info("第三方响应结果={}", result);
            // A reply counts as accepted when it is blank or equals SUCCESS in any letter case,
            // e.g. success. Anything else schedules a retry while nextIndex is inside the list.
            // With the eight STRATEGY_TIME delays, nextIndex 0 waits 60000 ms and becomes 1, and
            // nextIndex 8 schedules nothing.
            if (StringUtils.isNotBlank(result) && !"SUCCESS".equals(result.toUpperCase())
                    && strategyLevel !=null && nextIndex !=null && nextIndex < strategyLevel.size()) {
                // The index is advanced before scheduling, so the queued command already names the
                // delay for the attempt after the next one.
                sendInformCommand.setNextIndex(nextIndex + 1);
                long timeoutMillis = strategyLevel.get(nextIndex);
                defaultTransactionEventProvider.sendInform(sendInformCommand,timeoutMillis);
            }
        } catch (Exception e) {
            // Any failure, including connection errors and 4xx or 5xx replies, follows the same
            // bounded retry rule as an unaccepted reply. Nothing is rethrown, so the caller never
            // sees the error.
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
        // Version and out trade number are checked before any lookup or insert, so a repeated out
        // trade number for the same appid writes nothing.
        checkVersion(command.getVersion());
        checkTradeNo(command.getAppid(), command.getOutTradeNo());

        //查询商户信息
        AutoCompanyExample companyExample = new AutoCompanyExample();
        // The merchant number from the client is matched against the company's sequence number,
        // and the first company returned is used.
        companyExample.createCriteria().andSequenceNumEqualTo(command.getMerchantNo());
        List<AutoCompany> companyList = companyMapper.selectByExample(companyExample);
        if (CollectionUtils.isEmpty(companyList)) {
            throw new OpenApiParameterException("未找到公司记录，请联系管理员");
        }
        AutoCompany company = companyList.get(0);
        // A company without an aggregate merchant number cannot be sent to the channel, so the
        // request stops here, before the merchant lookup.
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
        // Same checks and messages as verifyMerchantStatus, written out inline here.
        if (IsDisabledEnum.YES.value.equals(merchant.getIsDisabled())) {
            throw new OpenApiUnknownErrorException("商户已被禁用，请联系管理员");
        }

        if (IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())) {
            throw new OpenApiUnknownErrorException("商户已被删除，请联系管理员");
        }

        AutoOpenApplicationExample openApplicationExample = new AutoOpenApplicationExample();
        // The appid must be registered under the merchant's company. Its secret signs the reply at
        // the end of this method.
        openApplicationExample.createCriteria().andAppidEqualTo(command.getAppid()).andCompanyIdEqualTo(merchant.getCompanyId());
        List<AutoOpenApplication> openApplicationList = openApplicationMapper.selectByExample(openApplicationExample);

        if (CollectionUtils.isEmpty(openApplicationList)) {
            throw new OpenApplicationException();
        }
        AutoOpenApplication openApplication = openApplicationList.get(0);

        // -1 stands for no staff. The openId is matched by staff number alone, and a miss keeps -1
        // rather than failing the request.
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

        // totalAmount arrives in cents and is stored in yuan, e.g. 1999 becomes 19.99.
        autoOrderPay.setAmount(new BigDecimal(command.getTotalAmount().intValue()).divide(new BigDecimal(100)));
        autoOrderPay.setBody(command.getBody());
        autoOrderPay.setDetail(command.getDetail());
        autoOrderPay.setAttach(command.getAttach());
        // 系统订单号
        String orderNumber = sequenceGenerator.getOrderSequenceNumber();
        autoOrderPay.setOrderNumber(orderNumber);
        // The generated order number must have at least four characters, because substring takes
        // its last four here.
        autoOrderPay.setIndexOrderNumber(orderNumber.substring(orderNumber.length() - 4));
        autoOrderPay.setPayTerminal(TerminalEnum.MERCHANT_API.value);

        // The order starts with request status DEFAULT and pay entry WAIT. preOrder accepts only
        // DEFAULT orders, stores the payer's entry, and moves the order to UNKNOWN.
        autoOrderPay.setPayType(PayTypeEnum.UNIFIED.value);
        autoOrderPay.setRequestStatus(RequestStatusEnum.DEFAULT.value);
        autoOrderPay.setPayEntry(PayEntryEnum.WAIT.value);
        autoOrderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
        autoOrderPay.setCreateTime(new Date());
        autoOrderPay.setUpdateTime(new Date());
        // The id read right after this insert feeds the third-party row, the cache entry and the
        // timeout event, so the insert must populate it.
        orderPayMapper.insertSelective(autoOrderPay);

        // This row ties the order to the client's appid, out trade number and return URL. callback
        // reads the URL from here to notify the client.
        AutoOrderPayThird orderPayThird = new AutoOrderPayThird();
        orderPayThird.setAppid(command.getAppid());
        orderPayThird.setOrderPayId(autoOrderPay.getId());
        orderPayThird.setOutOrderNum(command.getOutTradeNo());
        orderPayThird.setCallbackUrl(command.getReturnUrl());
        orderPayThird.setUpdateTime(new Date());
        orderPayThird.setCreateTime(new Date());
        orderPayThirdMapper.insertSelective(orderPayThird);

        // A random UUID serves both as the code in the H5 payment URL and as the cache key suffix,
        // so selectInformation and preOrder find the order from the scanned link.
        String code = UUID.randomUUID().toString();
        String paymentUrl = jubeerHostConstant.getH5Web() + "?code=" + code;

        // The cached entry carries an orderId and no QR code. That sends preOrder down its
        // existing-order branch instead of creating a new order.
        PreOrderCacheDTO preOrderCacheDTO = new PreOrderCacheDTO();
        preOrderCacheDTO.setOrderId(autoOrderPay.getId());
        preOrderCacheDTO.setStaffId(autoOrderPay.getStaffId());
        preOrderCacheDTO.setMerchantId(autoOrderPay.getMerchantId());
        preOrderCacheDTO.setTimeout(TIMEOUT);
        //存入缓存
        cacheUtils.set(KEY_PREORDER + ":" + code, JSON.toJSONString(preOrderCacheDTO), TIMEOUT);

        // The timeout refresh event is queued as soon as the order exists, before the payer has
        // opened the link. It carries the id, order number, company id and UNIFIED type.
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(autoOrderPay.getId());
        timeoutStatusRefreshDto.setOrderNumber(autoOrderPay.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);

        QrcodepayDTO qrcodepayDTO = new QrcodepayDTO();
        qrcodepayDTO.setPaymentUrl(paymentUrl);
        qrcodepayDTO.setAppid(command.getAppid());
        // The nonce is 24 random digits. The signature is computed last, with the open
        // application's secret, over the fully filled DTO.
        qrcodepayDTO.setNonceStr(RandomStringUtils.randomNumeric(24));
        qrcodepayDTO.setTradeNo(orderNumber);
        qrcodepayDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
        qrcodepayDTO.setSign(SignatureUtils.sign(qrcodepayDTO, openApplication.getSecret()));
        return qrcodepayDTO;
    }

    @Override
    public UnifiedPayDTO unifiedPay(UnifiedPayCommand command) {
        // As in qrcodepay, version and out trade number uniqueness are checked before anything is
        // read or written.
        checkVersion(command.getVersion());
        checkTradeNo(command.getAppid(), command.getOutTradeNo());
        //初始化支付类型
        byte polyPayType;

        // APPLET, UNIFIED and APP map to the channel's APPLET, C2B and APP types. Any other pay
        // type is rejected before the merchant lookup.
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
        // Besides finding the merchant, the lookup above requires the company's aggregate merchant
        // number. Disabled and deleted merchants are rejected here.
        verifyMerchantStatus(merchant);
        AutoOpenApplication openApplication = getOpenApplication(command.getAppid(), merchant.getCompanyId());

        // As in qrcodepay, -1 means no staff. The order inserted below starts with request status
        // UNKNOWN because the channel is called in this same request. A null body becomes PAYMENT,
        // and an empty one is kept.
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

        // The timeout event is queued before the channel call, so it exists even when the call
        // below throws and the order is marked FAIL.
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderPayWithBLOBs.getId());
        timeoutStatusRefreshDto.setOrderNumber(orderPayWithBLOBs.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);

        Result<PolyUnifiedPayResponse> result;
        try {
            // The channel reports the result to the QR code pay API's callback path, the same
            // endpoint that preOrder registers.
            result = toUnifiedPay(orderPayWithBLOBs,
                    jubeerHostConstant.getQrcodePayApi() + "/qrcodepay/callback", command.getSubAppid(),
                    command.getSubOpenId(), command.getPayerId(), polyPayType, command.getSpbillCreateIp());
        } catch (Exception e) {
            // Any exception from the call, network errors included, marks both pay and request
            // status FAIL and stores the exception message before the client gets an unknown
            // error.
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

            // The channel's payInfo JSON is trimmed before it is returned: the orderNumber and
            // tradeNumber keys are dropped, and transactionNumber moves into the order. Example:
            // {transactionNumber:T0012345, orderNumber:X, appId:Y} stores trade number T0012345
            // with index 2345 and returns {appId:Y}.
            Map payInfoMap = JSONObject.parseObject(data.getPayInfo(), Map.class);
            payInfoMap.remove("orderNumber");
            payInfoMap.remove("tradeNumber");
            String tradeNumber = (String) payInfoMap.get("transactionNumber");
            orderPayWithBLOBs.setTradeNumber(tradeNumber);
            // transactionNumber must be present and at least four characters long for the index
            // number.
            orderPayWithBLOBs.setIndexTradeNumber(tradeNumber.substring(tradeNumber.length() - 4));
            orderPayWithBLOBs.setPayChannelName(data.getPayChannelName());
            orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            payInfoMap.remove("transactionNumber");
            String payInfo = JSON.toJSONString(payInfoMap);

            unifiedPayDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
            unifiedPayDTO.setPayInfo(payInfo);
        } else {
            // A channel-level rejection still counts as a completed request. Request status is
            // SUCCESS while pay status is FAIL, and the client gets ERROE_CODE_3001 with the
            // channel message.
            unifiedPayDTO.setCode(OpenApiCodeEnum.ERROE_CODE_3001.code);
            unifiedPayDTO.setErrMsg(result.getErrMsg());
            orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
            orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            orderPayWithBLOBs.setErrorMessage(result.getErrMsg());
        }
        // One selective update persists whichever branch ran, including the trade number on
        // success.
        orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        unifiedPayDTO.setAppid(command.getAppid());
        unifiedPayDTO.setTradeNo(orderPayWithBLOBs.getOrderNumber());
        unifiedPayDTO.setNonceStr(RandomStringUtils.randomNumeric(24));
        unifiedPayDTO.setMerchantNo(command.getMerchantNo());
        unifiedPayDTO.setOpenId(command.getOpenId());
        // The signature covers every field set above, so it stays the final assignment.
        unifiedPayDTO.setSign(SignatureUtils.sign(unifiedPayDTO, openApplication.getSecret()));
        return unifiedPayDTO;
    }

    @Override
    public QrcodepayGetInformationDTO selectInformation(QrcodepayGetInformationCommand command) {
        String storeName = null;//商户名
        String qrcodeName = null;//付款主题
        BigDecimal amount = null;//付款金额
        log.info("二维码code：{}", command.getCode());

        // A code found in the QR code table is a printed static code. Otherwise the code is
        // treated as a token written earlier by qrcodepay.
        AutoQrcodeExample qrcodeExample = new AutoQrcodeExample();
        qrcodeExample.createCriteria().andCodeEqualTo(command.getCode());
        List<AutoQrcode> qrcodeList = qrcodeMapper.selectByExample(qrcodeExample);

        String token;
        // 静态二维码
        if (!CollectionUtils.isEmpty(qrcodeList)) {
            // The first matching QR code row is used.
            AutoQrcode qrcode = qrcodeList.get(0);
            //判断二维码是否已经被激活
            if (IsActivatedEnum.NO.value.equals(qrcode.getIsActivated())) {
                throw new QrcodeStatusException("该二维码尚未激活，无法收款");
            }
            //验证商家、门店、员工表数据有效性
            verifyParameter(qrcode.getMerchantId(),qrcode.getStoreId(),qrcode.getStaffId());
            qrcodeName = qrcode.getName();
            // Both null and -1 mean no store. The name shown is the store's company name, and the
            // store row must exist.
            if (null != qrcode.getStoreId() && -1L != qrcode.getStoreId()) {
                AutoStore store = storeMapper.selectByPrimaryKey(qrcode.getStoreId());
                //获取公司名
                 storeName = getCompanyName(store.getCompanyId());
            }
            // amount stays null for a code without a fixed amount, leaving the payer to enter one.
            if (null != qrcode.getAmount()) {
                amount = qrcode.getAmount();
            }
            // Each scan of a static code issues a new token. The cache entry holds the code,
            // staff, store and merchant but no orderId, so preOrder creates a new order for it.
            token = UUID.randomUUID().toString();
            PreOrderCacheDTO preOrderCacheDTO = new PreOrderCacheDTO();
            preOrderCacheDTO.setQrcodeCode(qrcode.getCode());
            preOrderCacheDTO.setStaffId(qrcode.getStaffId());
            preOrderCacheDTO.setStoreId(qrcode.getStoreId());
            preOrderCacheDTO.setMerchantId(qrcode.getMerchantId());
            preOrderCacheDTO.setTimeout(TIMEOUT);
            cacheUtils.set("CACHE:PREORDER:" + token,JSON.toJSONString(preOrderCacheDTO), TIMEOUT);
        }else {
            //非静态二维码code即为token
            String str = cacheUtils.get("CACHE:PREORDER:" + command.getCode());
            // The cache entry must still exist. Its expiry is what makes a dynamic code lapse, and
            // an entry that parses to null counts as expired too.
            if (StringUtils.isEmpty(str)){
                throw new PayFailException("二维码已经过期，请重新生成");
            }
            PreOrderCacheDTO preOrderCacheDTO = JSON.parseObject(str, PreOrderCacheDTO.class);
            if (Objects.isNull(preOrderCacheDTO)){
                throw new PayFailException("二维码已经过期，请重新生成");
            }
            // The cached orderId must point at an existing order with an existing merchant, since
            // both rows are dereferenced without checks.
            AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(preOrderCacheDTO.getOrderId());
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            //获取公司名
            storeName = getCompanyName(merchant.getCompanyId());
            amount = orderPay.getAmount();
            // The incoming code is already the cache key suffix, so it is returned unchanged as
            // the token.
            token = command.getCode();
        }

        // qrcodeName is null for dynamic codes, and storeName then holds the merchant's company
        // name.
        return new QrcodepayGetInformationDTO(storeName,qrcodeName,amount,token);
    }

    @Override
    public String callback(PayCallbackCommand command) {

        //在线程池中执行并等待结果
        ExecutorService executorService = SpringUtils.getBean(ExecutorService.class);
        // The work runs on a pool thread from the Spring context while this thread blocks on the
        // future. The caller gets its answer only after the order, device and notification work
        // finish.
        Future<?> future = executorService.submit(() -> {
            // Only a SUCCESS status changes anything. For any other status the task does nothing,
            // and the method still returns SUCCESS.
            if (PolyTransactionStatus.SUCCESS.getCode().equals(command.getStatus())) {

                //根据订单号修改订单状态、抵扣金额、实付金额、支付完成时间
                AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
                // The channel echoes this system's order number as outOrderNumber. The first match
                // is updated.
                orderPayExample.createCriteria().andOrderNumberEqualTo(command.getOutOrderNumber());
                List<AutoOrderPayWithBLOBs> orderPays = orderPayMapper.selectByExampleWithBLOBs(orderPayExample);
                if (CollectionUtils.isEmpty(orderPays)) {
                    //抛出订单号不存在异常
                    throw new OrderNoExitException();
                }
                AutoOrderPayWithBLOBs orderPay = orderPays.get(0);
                // The stored status is not read first, so each SUCCESS callback writes these
                // fields again.
                orderPay.setPayStatus(OrderPayStatusEnum.SUCCESS.value);
                //抵扣金额
                orderPay.setDiscount(command.getDiscountFee());
                //实付金额
                orderPay.setUserAmount(command.getRealPayFee());
                //入账金额
                orderPay.setMerchantAmount(command.getPaidInFee());
                //支付完成时间
                orderPay.setEndTime(strToDate(command.getPayTime()));
                //支付渠道
                orderPay.setPayChannelName(command.getPayChannelName());
                // strToDate yields null for a malformed pay time, and the selective update then
                // leaves any stored end time in place.
                orderPayMapper.updateByPrimaryKeySelective(orderPay);

                //立牌语音播报
                if (!Objects.isNull(orderPay.getQrcodeId()) && !Objects.equals(orderPay.getQrcodeId(), -1L)){
                    // Devices are driven only for orders paid through a static QR code, that is,
                    // orders whose qrcode id is neither null nor -1.
                    AutoDeviceHasQrcodeExample example = new AutoDeviceHasQrcodeExample();
                    // Only bound, enabled links count, and each such device is handled in turn.
                    example.createCriteria().andQrcodeIdEqualTo(orderPay.getQrcodeId())
                            .andIsBindedEqualTo(IsBindedEnum.YES.value)
                            .andIsDisabledEqualTo(IsDisabledEnum.NO.value);
                    List<AutoDeviceHasQrcode> autoDeviceHasQrcodes = deviceHasQrcodeMapper.selectByExample(example);
                    if (!CollectionUtils.isEmpty(autoDeviceHasQrcodes)) {
                        autoDeviceHasQrcodes.forEach(autoDeviceHasQrcode -> {
                            // The device row is dereferenced directly. Disabled devices are
                            // skipped without a log line.
                            AutoDevice device = deviceMapper.selectByPrimaryKey(autoDeviceHasQrcode.getDeviceId());
                            if (IsDisabledEnum.NO.value.equals(device.getIsDisabled())){
                                // The dock mode picks the transport. INTERFACE devices go to the
                                // printer interface when the factory device id is 3 and to cloud
                                // audio with a byte argument of 0 otherwise. The two MQTT modes
                                // each use their own interface.
                                if (DeviceDockModeEnum.INTERFACE.value.equals(device.getDockMode())){
                                    //云音频
                                    //小票打印机
                                    if (device.getFactoryDeviceId().equals(3L)) {
                                        couldPrinterInterface.send(device.getNumber(), orderPay);
                                    } else {
                                        couldAudioInterface.voiceBroadcast(orderPay,(byte)0,device.getNumber());
                                    }
                                }else if (DeviceDockModeEnum.ONENET_MQTT.value.equals(device.getDockMode())){
                                    //oneNet
                                    oneNetCloudAudioInterface.voiceBroadcast(orderPay, device);
                                }else if (DeviceDockModeEnum.ALIYUN_MQTT.value.equals(device.getDockMode())){
                                    //阿里云mqtt
                                    aliyunMqttCloudAudioInterface.voiceBroadcast(orderPay, device.getNumber());
                                }else {
                                    // An unknown dock mode is logged and skipped, and the
                                    // remaining devices are still handled.
                                    log.error("没有相应的对接方式：{}", device.getDockMode());
                                }
                            }
                        });
                    }
                }

                // Client notification applies only to orders created through the merchant API
                // terminal.
                if (TerminalEnum.MERCHANT_API.value.equals(orderPay.getPayTerminal())){
                    AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
                    orderPayThirdExample.createCriteria().andOrderPayIdEqualTo(orderPay.getId());
                    List<AutoOrderPayThird> thirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
                    if (!CollectionUtils.isEmpty(thirdList)){
                        AutoOrderPayThird orderPayThird = thirdList.get(0);
                        String callBackUrl = orderPayThird.getCallbackUrl();
                        if (!StringUtils.isEmpty(callBackUrl)){
                            // The merchant and company must exist. The appid stored on the
                            // third-party row must still be registered to that company, since its
                            // secret signs the notification.
                            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
                            AutoCompany company = companyService.get(merchant.getCompanyId());
                            AutoOpenApplicationExample openApplicationExample = new AutoOpenApplicationExample();
                            openApplicationExample.createCriteria()
                                    .andAppidEqualTo(orderPayThird.getAppid())
                                    .andCompanyIdEqualTo(company.getId());
                            List<AutoOpenApplication> list = openApplicationMapper.selectByExample(openApplicationExample);
                            if (!CollectionUtils.isEmpty(list)){
                                OpenApiCallbackCommand callbackCommand = new OpenApiCallbackCommand();
                                callbackCommand.setAppid(orderPayThird.getAppid());
                                callbackCommand.setNonce_str(RandomStringUtils.randomNumeric(24));
                                callbackCommand.setMerchant_no(company.getSequenceNum());
                                // Yuan to cents for the client, e.g. 19.99 becomes 1999.
                                callbackCommand.setTotal_amount(orderPay.getAmount().multiply(new BigDecimal(100)).intValue());
                                callbackCommand.setAttach(orderPay.getAttach());
                                callbackCommand.setTrade_no(orderPay.getOrderNumber());
                                callbackCommand.setOut_trade_no(orderPayThird.getOutOrderNum());
                                callbackCommand.setPay_entry(orderPay.getPayEntry());
                                callbackCommand.setTrade_state(OpenApiPayStatusEnum.SUCCESS.value);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                callbackCommand.setEnd_time(simpleDateFormat.format(orderPay.getEndTime()));
                                // The sign is computed after all callback fields are set and
                                // before the command is serialised into the notification body.
                                callbackCommand.setSign(SignatureUtils.sign(callbackCommand, list.get(0).getSecret()));

                                //发送回调
                                SendInformCommand sendInformCommand = new SendInformCommand();
                                sendInformCommand.setSendUrl(callBackUrl);
                                // Index 0 with the full STRATEGY_TIME list makes every one of the
                                // eight delays available to later retries of this notification.
                                sendInformCommand.setNextIndex(0);
                                sendInformCommand.setStrategyLevel(Arrays.asList(STRATEGY_TIME));
                                sendInformCommand.setParameter(JSON.toJSONString(callbackCommand));
                                // The first push happens synchronously inside the pool task.
                                // sendInform catches failures of the post itself, so a failed push
                                // does not fail the callback.
                                sendInform(sendInformCommand);
                            }else {
                                log.info("该订单的公司的Appid对应的secret没有！公司id：{}", company.getId());
                                // A return inside the lambda only ends the task, and the callback
                                // still answers SUCCESS.
                                return;
                            }
                        }else {
                            log.info("该订单没有回调地址，不做回调！！！第三方订单id：{}", orderPayThird.getId());
                            return;
                        }
                    }else {
                        log.error("原订单id：{}，该订单不属于第三方订单", orderPay.getId());
                        return;
                    }
                }
            }
        });
        
        try {
            // future.get waits for the task. A failure inside the task surfaces as an
            // ExecutionException.
            future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so code further up the stack can still
            // see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Runtime exceptions such as OrderNoExitException are rethrown unchanged, so callers
            // see the same failure as if the work had run on this thread. Anything else is
            // wrapped.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
        // Reached only after the task finished without throwing.
        return "SUCCESS";
    }

    @Override
    public PreOrderDTO preOrder(PreOrderCommand command) {
        // The token is the suffix of the CACHE:PREORDER: key written by selectInformation or
        // qrcodepay.
        String token = command.getToken();
        String cacheValue = cacheUtils.get("CACHE:PREORDER:" + token);
        if(StringUtils.isEmpty(cacheValue)){
            throw new PayFailException("二维码已经过期，请重新扫码");
        }
        PreOrderCacheDTO cacheDTO = JSON.parseObject(cacheValue,PreOrderCacheDTO.class);
        if(Objects.isNull(cacheDTO)){
            throw new PayFailException("二维码已经过期，请重新扫码");
        }
        // A qrcodeCode marks a static QR scan, which creates a new order here. Without it, the
        // cached orderId names an order already created by qrcodepay.
        String qrcodeCode = cacheDTO.getQrcodeCode();
        Long orderId = cacheDTO.getOrderId();
        AutoMerchant merchant = merchantMapper.selectByPrimaryKey(cacheDTO.getMerchantId());
        AutoOrderPayWithBLOBs orderPay = new AutoOrderPayWithBLOBs();
        if(! StringUtils.isEmpty(qrcodeCode)){
            // Merchant, store and staff are checked again at payment time, since the cached entry
            // can be up to TIMEOUT old.
            verifyParameter(cacheDTO.getMerchantId(), cacheDTO.getStoreId(),
                    cacheDTO.getStaffId());
            AutoQrcodeExample qrcodeExample = new AutoQrcodeExample();
            qrcodeExample.createCriteria().andCodeEqualTo(qrcodeCode);
            List<AutoQrcode> qrcodeList = qrcodeMapper.selectByExample(qrcodeExample);
            // If the code no longer resolves, the amount check and qrcode id are skipped. The
            // order is still created without a qrcode id, so callback will not drive devices for
            // it.
            if(!CollectionUtils.isEmpty(qrcodeList)){
                AutoQrcode qrcode = qrcodeList.get(0);
                // Beyond the amount, verifyAmount also rejects disabled, deleted and unactivated
                // codes.
                verifyAmount(qrcode, command.getAmount());
                orderPay.setQrcodeId(qrcode.getId());
            }

            // A new order number is drawn for each static scan payment. The index keeps its last
            // four characters.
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
            // The create time is rounded to the nearest second, and the update time is not.
            orderPay.setCreateTime(DateUtils.round(new Date(), Calendar.SECOND));
            orderPay.setUpdateTime(new Date());
            orderPayMapper.insertSelective(orderPay);
        }else{
            // A cache entry with neither a QR code nor an order id cannot be paid.
            if(Objects.isNull(orderId)){
                throw new PayFailException("支付方式有误");
            }
            orderPay = orderPayMapper.selectByPrimaryKey(orderId);
            // Only orders still in DEFAULT may proceed. The first attempt switches the order to
            // UNKNOWN below, so the same token cannot start a second channel order.
            if(! RequestStatusEnum.DEFAULT.value.equals(orderPay.getRequestStatus())){
                throw new PayFailException("该订单请勿重复操作");
            }
            orderPay.setRequestStatus(RequestStatusEnum.UNKNOWN.value);
            orderPay.setPayStatus(OrderPayStatusEnum.NOT_PAY.value);
            orderPay.setUpdateTime(new Date());
            // The payer's pay entry and note replace the WAIT entry that qrcodepay stored.
            orderPay.setPayEntry(command.getPayEntry());
            orderPay.setNote(command.getNote());
            if(StringUtils.isEmpty(orderPay.getBody())) orderPay.setBody("订单付款");
            orderPayMapper.updateByPrimaryKeySelective(orderPay);
        }
        // The request carries the aggregate merchant number of the merchant's company. The amount
        // and pay entry come from the row prepared above.
        Result<PolyPreOrderResponse> orderResponse = toPreOrder(orderPay, merchant.getCompanyId());
        PolyPreOrderResponse response = orderResponse.getData();
        // A fresh object with only the id set keeps the selective updates below from rewriting any
        // field loaded above.
        AutoOrderPayWithBLOBs orderPayWithBLOBs = new AutoOrderPayWithBLOBs();
        orderPayWithBLOBs.setId(orderPay.getId());
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderPay.getId());
        timeoutStatusRefreshDto.setOrderNumber(orderPay.getOrderNumber());
        timeoutStatusRefreshDto.setCompanyId(merchant.getCompanyId());
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.UNIFIED.value);
        if(! orderResponse.isSuccess()){
            // For this specific error code, the error message is parsed as a byte and stored as
            // the request status. When that message is 0, the order keeps its pay status and gets
            // a timeout refresh; otherwise it is marked FAIL. A message that is not a number makes
            // new Byte throw NumberFormatException.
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
                // Any other error means the channel answered. Request status is SUCCESS and the
                // order is FAIL with the channel message.
                orderPayWithBLOBs.setErrorMessage(orderResponse.getErrMsg());
                orderPayWithBLOBs.setPayStatus(OrderPayStatusEnum.FAIL.value);
                orderPayWithBLOBs.setUpdateTime(new Date());
                orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
                orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
                throw new PayFailException(orderResponse.getErrMsg());
            }
        }
        // On success the channel name and transaction number are stored. The transaction number
        // needs at least four characters for its index.
        orderPayWithBLOBs.setPayChannelName(response.getPayChannelName());
        orderPayWithBLOBs.setTradeNumber(response.getTransactionNumber());
        orderPayWithBLOBs.setIndexTradeNumber(response.getTransactionNumber()
                .substring(response.getTransactionNumber().length()-4));
        orderPayWithBLOBs.setUpdateTime(new Date());
        orderPayWithBLOBs.setRequestStatus(RequestStatusEnum.SUCCESS.value);
        orderPayMapper.updateByPrimaryKeySelective(orderPayWithBLOBs);
        // The token is removed only on success. Failed attempts keep it until it expires.
        cacheUtils.delete("CACHE:PREORDER:" + token);
        // The event carries the order's id, number, company and UNIFIED pay type.
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);
        PreOrderDTO dto = new PreOrderDTO();
        // The payer is sent on to the channel's payment URL.
        dto.setUrl(response.getPaymentUrl());
        return dto;
    }

    @Override
    public OrderPayInfoDTO refresh(RefreshCommand command) {
        AutoOrderPayWithBLOBs  autoOrderPay = orderPayMapper.selectByPrimaryKey(command.getId());
        // JUnit's Assert.assertNotNull takes the message first and throws AssertionError, an Error
        // rather than an exception, when the order is missing.
        Assert.assertNotNull("没有找到对应的订单", autoOrderPay);
        // The range check runs before the channel is queried, so an out-of-range user triggers no
        // remote call.
        verifyOrderPayRange(autoOrderPay);
        // refreshAndUpdate reads the order again by id and returns the refreshed row, which is
        // what the DTO below is built from.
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
        // The login staff is required here. Merchant users get staff, store and merchant names,
        // and every other platform gets agent, sub-agent and merchant names.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if(null != orderPay.getStaffId() && -1 != orderPay.getStaffId()){
                AutoStaff staff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
                if(!Objects.isNull(staff)){
                    orderPayInfoDTO.setStaffName(staff.getName());
                }
            }
            // Null and -1 mean no store. A set store id must name an existing store, since its row
            // is dereferenced.
            if(null != orderPay.getStoreId() && -1 != orderPay.getStoreId()){
                AutoStore store = storeMapper.selectByPrimaryKey(orderPay.getStoreId());
                orderPayInfoDTO.setStoreName(getCompanyName(store.getCompanyId()));
            }
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            orderPayInfoDTO.setMerchantName(getCompanyName(merchant.getCompanyId()));
        }else {
            // The agent and merchant must exist. The sub-agent may be missing.
            AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderPay.getAgentId());
            AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(orderPay.getSubAgentId());
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            orderPayInfoDTO.setAgentName(getCompanyName(agent.getCompanyId()));
            if(!Objects.isNull(subAgent)){
                orderPayInfoDTO.setSubAgentName(getCompanyName(subAgent.getCompanyId()));
            }
            orderPayInfoDTO.setMerchantName(getCompanyName(merchant.getCompanyId()));
        }
        // The refundable amount treats both REFUNDING and SUCCESS refunds as taken. Example:
        // 100.00 paid, with 20.00 refunding and 30.00 refunded, leaves 50.00.
        BigDecimal refundAmount = getRefundAmount(orderPay.getId());
        orderPayInfoDTO.setRefundableAmount(orderPay.getAmount().subtract(refundAmount));
        // The refund entries come back in reverse query order, one order lookup per entry.
        orderPayInfoDTO.setOrderRefundNumberList(getOrderRefundNumber(orderPay.getId()));
        return orderPayInfoDTO;
    }

    @Override
    public OrderPayInfoDTO refreshAuto(RefreshCommand command) {
        // No login staff or range check is involved. Only the order's own fields are returned,
        // without names or refund data.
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
        // trade_no wins when both are given. The order must have a third-party row under this
        // appid, or OpenApiOrderNoExitException is thrown.
        AutoOrderPayThird autoOrderPayThird = getOrderPayThirdByTradeNo(command.getTradeNo(),command.getOutTradeNo(),command.getAppid());

        RefreshCommand refreshCommand = new RefreshCommand();
        refreshCommand.setId(autoOrderPayThird.getOrderPayId());
        // Orders with request status FAIL or DEFAULT come back as stored, without a channel query.
        AutoOrderPayWithBLOBs orderPay = refreshAndUpdate(refreshCommand);

        RefreshThirdDTO dto = new RefreshThirdDTO();
        dto.setBody(orderPay.getBody());
        dto.setDetail(orderPay.getDetail());
        dto.setAttach(orderPay.getAttach());
        // Local pay and refund statuses are translated to open API codes. Unknown values fall back
        // to PAYING and NOT_REFUND.
        dto.setTradeStatus(convertOpenApiPayStatus(orderPay.getPayStatus()));
        dto.setTradeRefundStatus(convertOpenApiPayOrderRefundStatus(orderPay.getRefundStatus()));
        // Yuan to cents, e.g. 12.30 becomes 1230.
        int totalAmount = orderPay.getAmount().multiply(new BigDecimal(100)).intValue();
        dto.setTradeAmount(totalAmount);
        dto.setTradeNo(orderPay.getOrderNumber());
        dto.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
        dto.setPayEntry(orderPay.getPayEntry());
        // Spring's StringUtils.isEmpty on an object acts as a null check here, so an unpaid order
        // reports a null end time.
        dto.setEndTime(org.springframework.util.StringUtils.isEmpty(orderPay.getEndTime()) ? null:DateFormatUtils.format(orderPay.getEndTime(),"yyyy-MM-dd HH:mm:ss"));

        dto.setAppid(command.getAppid());
        // The nonce and sign are copied from the request rather than recomputed for this reply.
        dto.setNonceStr(command.getNonceStr());
        dto.setSign(command.getSign());
        dto.setMerchantNo(command.getMerchantNo());

        // A staff id of -1 finds no row, so openId is null.
        AutoStaff autoStaff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
        dto.setOpenId(Objects.isNull(autoStaff) ? null:autoStaff.getStaffNum());
        dto.setCode(OpenApiCodeEnum.SUCCESS.code);
        return dto;
    }

    @Override
    public void close(CloseCommand command) {
        AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(command.getId());
        // As in refresh, a missing order fails through JUnit's assertNotNull with an
        // AssertionError.
        Assert.assertNotNull("没有找到对应的订单", orderPay);
        // The timeout refresh closes orders with no staff logged in.
        if (!Objects.isNull(StaffThreadLocalUtils.getLoginStaffDTO())) {
            // With a login present, the order must be within the user's view range before it is
            // closed.
            verifyOrderPayRange(orderPay);
        }
        Long merchantId = orderPay.getMerchantId();
        Assert.assertNotNull("该订单号没有对应的商户id", merchantId);
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);
        Assert.assertNotNull("该订单号没有对应的商户信息", autoMerchant);
        // The command is filled with the company id and order number that toClose sends.
        command.setCompanyId(autoMerchant.getCompanyId());
        command.setOrderNumber(orderPay.getOrderNumber());
        Result<PolyCloseResponse> result = toClose(command);
        // A rejected close throws and leaves the order untouched.
        if(! result.isSuccess()){
            throw new CloseFailException("【关单失败】" + result.getErrMsg());
        }
        PolyCloseResponse closeResponse = result.getData();
        if(closeResponse == null){
            throw new CloseFailException("【关单失败】通道未返回结果");
        }
        // The order is marked CLOSE on any successful channel reply that carries data. The reply's
        // content is not inspected.
        orderPay.setPayStatus(OrderPayStatusEnum.CLOSE.value);
        orderPay.setUpdateTime(new Date());
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
    }

    @Override
    public MicropPayResultDTO micropay(MicroPayCommand command) {
        // Only barcode micropay and face payments are accepted here.
        if(!PayTypeEnum.MICROPAY.value.equals(command.getPayType())&&
                !PayTypeEnum.FACE.value.equals(command.getPayType())){
            throw new ArgumentWrongException();
        }
        // The login staff supplies the merchant. The merchant's status and aggregate number are
        // verified before the order row is created.
        final LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        verifyAggMerchantNum(loginStaffDTO.getMerchantId());
        // The order's ownership ids come from the login staff, and its pay entry is derived from
        // the auth code prefix.
        final AutoOrderPayWithBLOBs autoOrderPay
                = createInitOrder(command.getAmount(), command.getPayType(),
                command.getPayTerminal(), command.getAuthCode(), "订单付款", null, null, command.getNote(), getLoginStaffDTO());
        // The order row exists before the channel call, so every outcome, network failures
        // included, is recorded on it.
        MicropPayResultDTO dto = execMicropay(command.getAuthCode(), autoOrderPay);
        return dto;
    }

    @Override
    public MicropPayThirdDTO micropayThird(MicroPayThirdCommand command) {
        // The merchant is found by company sequence number. Unlike qrcodepay and unifiedPay, no
        // version check is made.
        final AutoMerchant merchant = getMerchantBySequenceNum(command.getMerchantNo());
        verifyAggMerchantNum(merchant.getId());
        // An out trade number already used under this appid is rejected before the order is
        // created.
        verifyOrderNumberUniqueness(command.getAppid(), command.getOutTradeNo());
        // Cents to yuan, e.g. 500 becomes 5.
        final BigDecimal amount = new BigDecimal(command.getTotalAmount().intValue()).divide(new BigDecimal(100));
        // The pay type is fixed to MICROPAY and the terminal to MERCHANT_API. The staff comes from
        // the openId or falls back to the company admin, as getLoginStaffThird decides.
        final AutoOrderPayWithBLOBs autoOrderPay
                = createInitOrder(amount, PayTypeEnum.MICROPAY.value, TerminalEnum.MERCHANT_API.value,
                command.getAuthCode(),
                command.getBody(), command.getDetail(), command.getAttach(), null,
                getLoginStaffThird(merchant, command.getOpenId()));
        // The third-party row is inserted after the order row. A duplicate key at this point
        // throws OpenApiOrderNumberUniquenessException after the order row already exists.
        createOrderPayThird(command.getOutTradeNo(), autoOrderPay.getId(), command.getAppid());
        MicropPayResultDTO dto = execMicropay(command.getAuthCode(), autoOrderPay);
        // The internal result is converted to cents and open API status codes.
        final MicropPayThirdDTO thirdDTO = toMicropPayThirdDTO(command, dto);
        return thirdDTO;
    }

	/**
	 * 退款
	 */
	@Override
	public RefundDTO refund(RefundCommand command) {
		// The password is checked before the order is loaded, so a wrong password fails without
		// touching order data. The refund row is created only after every check passes, and the
		// channel is called only after that row exists.
		this.verifyPassword(command.getPassword(), command.getRefundTerminal());
		// The refund records the login staff as its issuer, while its merchant, agent and store
		// ids come from the order. verifyBeforeRefund rejects the refund while another refund of
		// the order is REFUNDING, and execRefund checks the remaining amount again after the new
		// row is written.
		RefundDTO dto = new RefundDTO();

		//获取并校验支付订单信息
		AutoOrderPayWithBLOBs autoOrderPay = verifyAndGetOrderEntity(command.getId());

		// 验证
		this.verifyOrderPayRange(autoOrderPay);

		//对于聚合码商户需要检查关闭状态
		this.verifyAggMerchantNum(autoOrderPay.getMerchantId());

		//退款前验证
		this.verifyBeforeRefund(autoOrderPay, command.getRefundFee());

		//创建退款数据
		AutoOrderRefund orderRefund = createInitOrderRefund(autoOrderPay, command.getRefundFee(),
				command.getRefundTerminal(), getLoginStaffDTO().getStaffId());

		//去支付通道退款
		dto = this.execRefund(autoOrderPay, orderRefund);

		// After a non-4xx HTTP error the returned status is REFUNDING, while the stored row stays
		// as it was created.
		return dto;
	}

	/**
	 * 第三方api退款
	 */
	@Override
	public RefundThirdDTO refundThird(RefundThirdCommand command) {
		// The reply is filled only after the channel call. Every validation before that throws
		// instead of returning a partial reply.
		RefundThirdDTO refundThirdDTO = new RefundThirdDTO();
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getTradeNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getOutTradeNo())) {
			throw new OpenApiParameterException("\u7cfb\u7edf\u652f\u4ed8\u8ba2\u5355\u53f7\u4e0e\u5546\u6237\u5916\u90e8\u8ba2\u5355\u53f7\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}

		//根据提交的merchantNo获取商户
		AutoMerchant merchant = this.getMerchantBySequenceNum(command.getMerchantNo());

		//根据商户及openId获取操作人员
		LoginStaffDTO loginStaffDTO = this.getLoginStaffThird(merchant, command.getOpenId());

		//根据商户提交的参数验证订单是否存在
		AutoOrderPayThird autoOrderPayThird = this
				.getOrderPayThirdByTradeNo(command.getTradeNo(), command.getOutTradeNo(), command.getAppid());

		//验证外部退款单号是否重复
		AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
		// Duplicate detection is scoped to appid plus out refund number, so the same out refund
		// number may be reused under another appid. The check runs before any refund rows are
		// created, so a repeated request inserts nothing.
		orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
				.andOutRefundNumEqualTo(command.getOutRefundNo());

		// Any existing row, whatever its status, counts as a duplicate.
		List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
				.selectByExample(orderRefundExample);
		if (!CollectionUtils.isEmpty(orderRefundThirdList)) {
			throw new OpenApiOrderNumberUniquenessException();
		}

		//获取并校验支付订单信息
		AutoOrderPayWithBLOBs autoOrderPay = verifyAndGetOrderEntity(autoOrderPayThird.getOrderPayId());

		//金额由分转换为元
		BigDecimal amount = new BigDecimal(command.getRefundAmount().intValue()).divide(new BigDecimal(100));

		//退款前验证
		this.verifyBeforeRefund(autoOrderPay, amount);

		//对于聚合码商户需要检查关闭状态
		this.verifyAggMerchantNum(autoOrderPay.getMerchantId());

		//创建退款数据
		AutoOrderRefund orderRefund = this
				.createInitOrderRefund(autoOrderPay, amount, TerminalEnum.MERCHANT_API.value,
						loginStaffDTO.getStaffId());

		//第三方退款插入
		AutoOrderRefundThird autoOrderRefundThird = this
				.createOrderRefundThird(command.getOutRefundNo(), orderRefund.getId(), command.getAppid(),
						autoOrderPayThird.getId());

		//去支付通道退款
		RefundDTO dto = this.execRefund(autoOrderPay, orderRefund);

		//返回直通车参数
		int refundAmount = orderRefund.getAmount().multiply(new BigDecimal(100)).intValue();
		// The refund amount goes back to cents for the open API, e.g. 12.34 becomes 1234. intValue
		// drops any fraction below one cent. The amount above was built from cents by dividing by
		// 100, e.g. 1234 becomes 12.34. That division always terminates, so it cannot throw.
		refundThirdDTO.setRefundAmount(refundAmount);
		// tradeNo is this system's order number, and tradeRefundNo is this system's refund number
		// from the refund row.
		refundThirdDTO.setTradeNo(autoOrderPay.getOrderNumber());
		refundThirdDTO.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
		refundThirdDTO.setTradeRefundNo(dto.getRefundNumber());
		refundThirdDTO.setOutRefundNo(autoOrderRefundThird.getOutRefundNum());
		// In the network-error paths of execRefund the status is FAIL for 4xx replies and
		// REFUNDING otherwise. It is mapped the same way.
		refundThirdDTO.setTradeRefundStatus(this.convertOpenApiRefundStatus(dto.getStatus()));
		refundThirdDTO.setAppid(command.getAppid());
		// The nonce and sign are echoed from the request, not recomputed.
		refundThirdDTO.setNonceStr(command.getNonceStr());
		refundThirdDTO.setSign(command.getSign());
		refundThirdDTO.setMerchantNo(command.getMerchantNo());
		refundThirdDTO.setOpenId(command.getOpenId());
		refundThirdDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
		// The code is SUCCESS whenever the channel call returned. The refund outcome itself is
		// carried in tradeRefundStatus, with the channel message in errMsg.
		refundThirdDTO.setErrMsg(dto.getMessage());

		return refundThirdDTO;
	}

	@Override
	public RefundRefreshDTO refundRefresh(RefundRefreshCommand command) {
		//获取订单退款信息
		AutoOrderRefund orderRefund = orderRefundMapper.selectByPrimaryKey(command.getId());
		// The refund is loaded first, and the range check below is made on the refund's own
		// ownership ids, not on the order's.
		if (Objects.isNull(orderRefund)) {
			throw new OrderRefundNoExitException();
		}

		//获取订单支付信息
		AutoOrderPayWithBLOBs autoOrderPay = orderPayMapper.selectByPrimaryKey(orderRefund.getOrderId());
		// The parent order must still exist, because its id, number, merchant and channel name
		// drive the refresh.
		if (Objects.isNull(autoOrderPay)) {
			throw new OrderNoExitException();
		}

		//验证记录是否给当前登录用户看
		this.verifyOrderRefundRange(orderRefund);

		//状态请求失败直接不刷新
		if (!RequestStatusEnum.FAIL.value.equals(orderRefund.getRequestStatus())) {
			// A refund whose request status is FAIL is returned as stored, without querying the
			// channel. refundRefreshThird below has no such check and always refreshes.
			orderRefund = this
					.execRefundRefresh(orderRefund, autoOrderPay.getId(), autoOrderPay.getOrderNumber(),
							autoOrderPay.getMerchantId(), autoOrderPay.getPayChannelName());
		}

		//数据封装
		RefundRefreshDTO dto = new RefundRefreshDTO();
		// Fields come from the refreshed refund row, or from the stored one when the refresh was
		// skipped.
		dto.setId(orderRefund.getId());
		dto.setOrderId(orderRefund.getOrderId());
		dto.setStatus(orderRefund.getStatus());
		dto.setRefundTime(orderRefund.getEndTime());
		dto.setCreateTime(orderRefund.getCreateTime());
		dto.setRefundNumber(orderRefund.getRefundNumber());

		dto.setOrderNumber(autoOrderPay.getOrderNumber());
		dto.setAmount(orderRefund.getAmount());
		dto.setPayEntry(autoOrderPay.getPayEntry());
		dto.setPayTerminal(orderRefund.getRefundTerminal());
		dto.setErrMsg(orderRefund.getErrorMessage());
		//收款通道
		dto.setPayChannelName(orderRefund.getPayChannelName());
		// The login staff is dereferenced, so this must run in a request with a logged-in user.
		LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
		// Merchant-platform users see staff and store names. Every other platform sees agent,
		// sub-agent and merchant names instead.
		if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
			//收款员取name
			if (null != orderRefund.getStaffId() && -1L != orderRefund.getStaffId().longValue()) {
				// The staff lookup is skipped when staffId is null or -1.
				AutoStaff staff = staffMapper.selectByPrimaryKey(orderRefund.getStaffId());
				if (!Objects.isNull(staff)) {
					dto.setStaffName(staff.getName());
				}
			}

			//门店名称=企业名称
			AutoStore store = storeMapper.selectByPrimaryKey(orderRefund.getStoreId());
			// A store id that finds no row leaves storeName unset.
			if (!Objects.isNull(store)) {
				// The store name shown is the name of the store's company.
				dto.setStoreName(this.getCompanyName(store.getCompanyId()));
			}

		} else {
			//代理商取name
			AutoAgent agent = autoAgentMapper.selectByPrimaryKey(orderRefund.getAgentId());
			AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(orderRefund.getSubAgentId());
			AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderRefund.getMerchantId());
			// The agent and merchant rows are dereferenced directly and must exist. Only the
			// sub-agent is optional.
			dto.setAgentName(this.getCompanyName(agent.getCompanyId()));
			if (!Objects.isNull(subAgent)) {
				dto.setSubAgentName(this.getCompanyName(subAgent.getCompanyId()));
			}
			dto.setMerchantName(this.getCompanyName(merchant.getCompanyId()));

		}
		// The order summary is built from the order as loaded before the refresh.
		OrderPayInfoDTO orderPayInfoDTO = this.getOrderInfo(autoOrderPay);
		dto.setOrderPayInfoDTO(orderPayInfoDTO);
		return dto;
	}

	@Override
	public RefundRefreshThirdDTO refundRefreshThird(RefundRefreshThirdCommand command) {
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getOutRefundNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getTradeRefundNo())) {
			throw new OpenApiParameterException("out_refund_no\u548ctrade_refund_no\u4e0d\u80fd\u90fd\u4e3a\u7a7a,\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}
		// The three rows are resolved by one of the two routes below and then used together.
		AutoOrderPay autoOrderPay = null;
		AutoOrderRefund autoOrderRefund = null;
		AutoOrderRefundThird autoOrderRefundThird = null;
		// When both numbers are given, tradeRefundNo takes precedence. outRefundNo is used only
		// when tradeRefundNo is empty.
		if (org.springframework.util.StringUtils.isEmpty(command.getTradeRefundNo())) {
			AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
			orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
					.andOutRefundNumEqualTo(command.getOutRefundNo());
			List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
					.selectByExample(orderRefundExample);
			if (CollectionUtils.isEmpty(orderRefundThirdList)) {
				throw new OpenApiOrderNoExitException();
			}
			// The first match is taken. refundThird rejects a second refund with the same appid
			// and out refund number, so at most one match is expected.
			autoOrderRefundThird = orderRefundThirdList.get(0);
			autoOrderRefund = orderRefundMapper.selectByPrimaryKey(orderRefundThirdList.get(0).getOrderRerfundId());
		} else {
			AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
			refundExample.createCriteria().andRefundNumberEqualTo(command.getTradeRefundNo());
			List<AutoOrderRefund> orderRefundList = orderRefundMapper.selectByExample(refundExample);
			if (CollectionUtils.isEmpty(orderRefundList)) {
				throw new OpenApiOrderNoExitException();
			}
			// Even when found by the system refund number, the refund must have a third-party
			// record under this appid. Otherwise it is reported as not existing.
			AutoOrderRefundThirdExample orderRefundExample = new AutoOrderRefundThirdExample();
			orderRefundExample.createCriteria().andAppidEqualTo(command.getAppid())
					.andOrderRerfundIdEqualTo(orderRefundList.get(0).getId());
			List<AutoOrderRefundThird> orderRefundThirdList = orderRefundThirdMapper
					.selectByExample(orderRefundExample);
			if (CollectionUtils.isEmpty(orderRefundThirdList)) {
				throw new OpenApiOrderNoExitException();
			}
			autoOrderRefundThird = orderRefundThirdList.get(0);
			autoOrderRefund = orderRefundList.get(0);
		}
		// The parent order is read from the refund's order id and must exist.
		autoOrderPay = orderPayMapper.selectByPrimaryKey(autoOrderRefund.getOrderId());

		autoOrderRefund = this
				.execRefundRefresh(autoOrderRefund, autoOrderPay.getId(), autoOrderPay.getOrderNumber(),
						autoOrderPay.getMerchantId(), autoOrderPay.getPayChannelName());

		RefundRefreshThirdDTO dto = new RefundRefreshThirdDTO();
		// Yuan is converted to cents, e.g. 0.5 becomes 50.
		int refundAmount = autoOrderRefund.getAmount().multiply(new BigDecimal(100)).intValue();

		dto.setRefundAmount(refundAmount);
		// tradeRefundNo is the system refund number. outRefundNo is the client's number from the
		// third-party row.
		dto.setTradeRefundNo(autoOrderRefund.getRefundNumber());
		dto.setOutRefundNo(autoOrderRefundThird.getOutRefundNum());
		dto.setTradeRefundStatus(this.convertOpenApiRefundStatus(autoOrderRefund.getStatus()));

		dto.setAppid(command.getAppid());
		dto.setNonceStr(command.getNonceStr());
		dto.setSign(command.getSign());
		dto.setMerchantNo(command.getMerchantNo());
		// As in reverseThird, a missing staff row gives a null openId.
		AutoStaff autoStaff = staffMapper.selectByPrimaryKey(autoOrderRefund.getStaffId());
		dto.setOpenId(Objects.isNull(autoStaff) ? null : autoStaff.getStaffNum());
		dto.setCode(OpenApiCodeEnum.SUCCESS.code);

		return dto;
	}

	@Override
	public Boolean reverse(ReverseCommand command) {
		//获取订单信息
		AutoOrderPayWithBLOBs autoOrderPay = this.getAutoOrderPayWithBLOBs(command.getId());

		// 验证
		this.verifyOrderPayRange(autoOrderPay);

		// The order is checked against the login user's range before reversal.
		this.execReverse(autoOrderPay);

		// Success is signalled by TRUE. execReverse throws on every failure, so FALSE is never
		// returned.
		return Boolean.TRUE;
	}

	@Override
	public Boolean reverseAuto(ReverseCommand command) {
		
		// A missing order throws OrderNoExitException here.
		AutoOrderPayWithBLOBs autoOrderPay = this.getAutoOrderPayWithBLOBs(command.getId());

		// Unlike reverse, no range check against the login user is made here. Any order id that
		// loads is reversed.
		this.execReverse(autoOrderPay);

		return Boolean.TRUE;
	}

	@Override
	public ReverseThirdDTO reverseThird(ReverseThirdCommand command) {
		//两个参数必须要传其中一个
		if (org.springframework.util.StringUtils.isEmpty(command.getOutTradeNo())
				&& org.springframework.util.StringUtils.isEmpty(command.getTradeNo())) {
			throw new OpenApiParameterException("trade_no\u548cout_trade_no\u4e0d\u80fd\u90fd\u4e3a\u7a7a,\u5fc5\u987b\u4f20\u5176\u4e2d\u4e00\u4e2a");
		}

		//根据商户提交的参数获取订单
		AutoOrderPayThird autoOrderPayThird = getOrderPayThirdByTradeNo(command.getTradeNo(),
				command.getOutTradeNo(), command.getAppid());
		// The order is read through the id stored on the third-party row.
		AutoOrderPayWithBLOBs orderPay = this.getAutoOrderPayWithBLOBs(autoOrderPayThird.getOrderPayId());

		// Every refund of the order, whatever its status, is loaded for the check below.
		List<AutoOrderRefund> refundList = this.getRefundList(orderPay.getId());
		// Reversal is refused once any refund on the order has succeeded. Refunds in any other
		// status do not block it.
		if (!CollectionUtils.isEmpty(refundList)) {
			for (AutoOrderRefund orderRefund : refundList) {
				if (OrderRefundStatusEnum.SUCCESS.value.equals(orderRefund.getStatus())) {
					throw new OpenApiUnknownErrorException("\u5df2\u7ecf\u9000\u6b3e\u7684\u8ba2\u5355\u4e0d\u5141\u8bb8\u64a4\u9500");
				}
			}
		}

		// execReverse refuses an already cancelled order, checks the merchant, and marks the order
		// CANCEL only when the channel accepts.
		this.execReverse(orderPay);
		ReverseThirdDTO dto = new ReverseThirdDTO();
		// The order amount is converted from yuan to cents, e.g. 8.88 becomes 888, dropping
		// anything below one cent.
		int amount = orderPay.getAmount().multiply(new BigDecimal(100)).intValue();
		dto.setTradeAmount(amount);
		dto.setTradeNo(orderPay.getOrderNumber());
		dto.setOutTradeNo(autoOrderPayThird.getOutOrderNum());
		// The appid comes from the stored row. The lookup filtered on the request appid, so the
		// two match.
		dto.setAppid(autoOrderPayThird.getAppid());
		dto.setNonceStr(command.getNonceStr());
		dto.setSign(command.getSign());
		dto.setMerchantNo(command.getMerchantNo());
		// A staff id of -1 finds no row, so openId is null.
		AutoStaff autoStaff = staffMapper.selectByPrimaryKey(orderPay.getStaffId());
		dto.setOpenId(Objects.isNull(autoStaff) ? null : autoStaff.getStaffNum());
		dto.setCode(OpenApiCodeEnum.SUCCESS.code);
		return dto;
	}

	@Override
	public DownloadBillThirdDTO downloadBillThird(DownloadBillCommand command) throws ParseException {
		//根据提交的merchantNo获取商户
		AutoMerchant autoMerchant = this.getMerchantBySequenceNum(command.getMerchantNo());
		//判断查询日期订单是否存在
		Date startDate = org.apache.commons.lang3.time.DateUtils.parseDate(command.getBillDate(),
				new String[]{"yyyy-MM-dd"});
		// The window runs from billDate 00:00 to the next day 00:00. A billDate not in yyyy-MM-dd
		// form makes parseDate throw ParseException, which the method passes to the caller.
		Date endDate = org.apache.commons.lang3.time.DateUtils.addDays(startDate, 1);
		//获取查询成功的支付订单
		AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
		// Payments are chosen by create time within the day, not by the time they were paid. Only
		// SUCCESS orders of this merchant count.
		orderPayExample.createCriteria().andPayStatusEqualTo(OrderPayStatusEnum.SUCCESS.value)
				.andMerchantIdEqualTo(autoMerchant.getId()).andCreateTimeBetween(startDate, endDate);
		List<AutoOrderPay> orderPayList = orderPayMapper.selectByExample(orderPayExample);
		AutoOrderRefundExample orderRefundExample = new AutoOrderRefundExample();
		orderRefundExample.createCriteria().andStatusEqualTo(OrderRefundStatusEnum.SUCCESS.value)
				.andMerchantIdEqualTo(autoMerchant.getId()).andCreateTimeBetween(startDate, endDate);
		// Refunds are chosen the same way, by create time, merchant and SUCCESS status.
		List<AutoOrderRefund> orderRefundList = orderRefundMapper.selectByExample(orderRefundExample);

		// A bill is returned when the day has at least one successful payment or one successful
		// refund for this merchant. If both lists are empty, the call fails with
		// OpenApiNotExistOrderException.
		if (!CollectionUtils.isEmpty(orderPayList) || !CollectionUtils.isEmpty(orderRefundList)) {
			String billUrl;
			// The system property defaults to an empty string, so the stored bill file table is
			// used only when it is set to "Jubeer". Any other value builds a link to the CSV
			// instead.
			if("Jubeer".equals(system)) {
				AutoOrderBillFileExample billFileExample = new AutoOrderBillFileExample();
				// The stored bill is matched on the company and on the parsed bill date at
				// midnight.
				billFileExample.createCriteria().andCompanyIdEqualTo(autoMerchant.getCompanyId()).andBillDateEqualTo(startDate);
				List<AutoOrderBillFile> files = orderBillFileMapper.selectByExample(billFileExample);
				if(CollectionUtils.isEmpty(files)) {
					// Orders exist for the day, but no stored bill file does, which gives a
					// separate exception.
					throw new OpenApiNotExistBillException();
				}
				// The first stored file for the company and date is used.
				billUrl = files.get(0).getUrl();
			} else {
				//拼接文件URL并返回
				AutoCompany company = companyMapper.selectByPrimaryKey(autoMerchant.getCompanyId());
				// If the company is missing, string concatenation puts the text "null" into the
				// key, giving "any-pay/bill/<billDate>-null.csv".
				String seqNum = Objects.isNull(company) ? null : company.getSequenceNum();
				Date now = new Date();
				// The returned link expires 30 minutes after this call.
				billUrl = s3Utils.downloadByExpire("any-pay/bill/" + command.getBillDate() + "-" + seqNum + ".csv", DateUtils.addMinutes(now, 30));
			}
			// The reply is not signed. It echoes the bill date, appid and merchant number.
			DownloadBillThirdDTO dto = new DownloadBillThirdDTO();
			dto.setBillDate(command.getBillDate());
			dto.setBillUrl(billUrl);
			dto.setAppid(command.getAppid());
			dto.setMerchantNo(command.getMerchantNo());
			dto.setCode(OpenApiCodeEnum.SUCCESS.code);
			return dto;
		}
		throw new OpenApiNotExistOrderException();
	}

    @Override
    public GetSdkAuthDTO getSdkAuth(GetSdkAuthCommand command) {
        // The merchant number comes from the login staff's company, so a login is required.
        Result<GetSdkAuthResponse> result = toGetSdkAuth(command);

        // A failed remote call is rethrown with the remote error code and message unchanged, so
        // callers see the channel's error.
        if (!result.isSuccess()) {
            throw new BaseException(result.getErrCode(), result.getErrMsg());
        }

        GetSdkAuthResponse sdkAuthResponse = result.getData();
        GetSdkAuthDTO dto = new GetSdkAuthDTO();
        // Every field is copied straight from the channel response.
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

        // The pay order is read only for its staff id at the end, and it must exist.
        AutoOrderPay autoOrderPay = orderPayMapper.selectByPrimaryKey(autoOrderPayThird.getOrderPayId());
        AutoOrderRefundThirdExample refundThirdExample = new AutoOrderRefundThirdExample();
        // Third-party refunds are found through the third-party pay row, not by appid.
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
        // The list keeps the order in which the mapper returned the third-party refund rows.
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
        // The order number and company id must already be on the command. refreshAndUpdate sets
        // both before calling this.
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
        // close fills the order number and company id on the command before calling this.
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
        // The channel merchant number is resolved from the order's merchant id, so it is null when
        // that merchant row is missing.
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
        // The channel finds the refund by both the order number and this system's refund number.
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
        // The merchant number is resolved from the order's merchant, as in the unified pay and
        // refund requests.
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
        // The aggregate merchant number may itself be null or empty. It is passed on as it is.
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
        // The merchant row is dereferenced, so merchantId must name an existing merchant. Disabled
        // and deleted give the same message.
        AutoMerchant merchant = merchantMapper.selectByPrimaryKey(merchantId);
        if (IsDisabledEnum.YES.value.equals(merchant.getIsDisabled()) || IsDeletedEnum.YES.value.equals(merchant.getIsDeleted())) {
            throw new QrcodeStatusException("该二维码所属商户已被禁用，无法收款");
        }
        // A null or -1 storeId means the QR code is not tied to a store, and the store check is
        // skipped.
        if(storeId != null && ObjectUtils.notEqual(-1L, storeId)) {
            // A set store id must name an existing store row.
            AutoStore store = storeMapper.selectByPrimaryKey(storeId);
            if (IsDisabledEnum.YES.value.equals(store.getIsDisabled()) || IsDeletedEnum.YES.value.equals(store.getIsDeleted())) {
                throw new QrcodeStatusException("该二维码所属门店已被禁用，无法收款");
            }
        }
        // A staffId of -1 means there is no bound staff member, and the staff check is skipped.
        // Unlike the store, a null staffId still goes to the lookup.
        if(ObjectUtils.notEqual(-1L, staffId)) {
            // A staff id other than -1 must name an existing staff row.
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
        // getIndexNumber keeps up to the last four characters and accepts shorter numbers, unlike
        // the direct substring used for order numbers elsewhere.
        orderRefund.setIndexRefundNumber(getIndexNumber(refundNumber,4));
        orderRefund.setStatus(OrderRefundStatusEnum.REFUNDING.value);
        orderRefund.setAmount(refundFee);
        // The create time is rounded to the nearest second, while the update time is not. For
        // example, 10:00:00.600 becomes 10:00:01, so the create time can exceed the update time by
        // up to half a second.
        orderRefund.setCreateTime(DateUtils.round(new Date(),Calendar.SECOND));
        orderRefund.setUpdateTime(new Date());
        // The insert must populate the id, which createOrderRefundThird and the later refund
        // updates use.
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
                // Exceptions other than a duplicate key are rethrown unchanged.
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

    /**
     * Builds the staff-facing micropay result from the order row. payStatus is reported as given,
     * which may be a MicroPayStatusEnum value rather than the stored order status.
     */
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
            // With no store, meaning null or -1, the receipt title is the merchant's company name.
            // Otherwise it is the store's company name.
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
    private List<AutoOrderRefund> getRefundList(Long orderId){
        AutoOrderRefundExample refundExample = new AutoOrderRefundExample();
        refundExample.createCriteria().andOrderIdEqualTo(orderId);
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
        // Each local entry maps to the channel entry of the same name.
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
        // UN_NEED is sent on every micropay.
        request.setNeedQuery(PayNeedQueryEnum.UN_NEED.value);
        request.setBody(body);
        request.setAuthCode(authCode);
        request.setOutOrderNumber(outOrderNumber);
        request.setTransactionFee(amount);
        // A fixed loopback address is sent as the client IP for every micropay.
        request.setSpbillCreateIp("127.0.0.1");
        // Null when the merchant row is missing.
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
        // The order starts UNKNOWN, since execMicropay sends it to the channel straight away and
        // settles the status afterwards.
        autoOrderPay.setRequestStatus(RequestStatusEnum.UNKNOWN.value);
        autoOrderPay.setIndexOrderNumber(getIndexNumber(orderNumber,4));
        autoOrderPay.setCreateTime(DateUtils.round(new Date(),Calendar.SECOND));
        autoOrderPay.setUpdateTime(new Date());

        // insertSelective must populate the id that execMicropay and the third-party row use.
        orderPayMapper.insertSelective(autoOrderPay);
        return autoOrderPay;
    }

    /**
     * 组装退款信息DTO
     */
    private RefundDTO getRefundDTO(AutoOrderRefund orderRefund, AutoOrderPayWithBLOBs autoOrderPay,
            Byte status,String msg){
        // Builds the staff-facing refund result. The refund way is the order's pay entry, and the
        // status and message come from the caller.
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
            // Reached only when the store id is exactly -1. Any other value, null included, takes
            // the store branch below.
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

        // Six two-digit prefixes map to WXPAY and six to ALIPAY. The single prefixes 51 and 62 map
        // to BESTPAY and UNIONPAY below.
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
        // Uses the login staff's company, so it throws NotLoginException outside a login.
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
    public AutoOrderPayWithBLOBs refreshAndUpdate(RefreshCommand command) {
        // Public, unlike the other helpers, and used by refresh, refreshAuto and refreshThird. A
        // missing order gives an open API unknown error, not an AssertionError.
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
        // Besides re-reading the merchant, this requires it to be enabled and not deleted, and its
        // company to have an aggregate merchant number.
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
        // The row returned is the same object that was written, so callers see the refreshed
        // status.
        orderPayMapper.updateByPrimaryKeySelective(orderPay);
        return orderPay;
    }

    /**
     * @Description 超时状态刷新
     */
    private void sendTimeoutStatusReverse(Long orderId) {
        // Only the id and pay type are set. The order number and company id stay unset, unlike the
        // events queued by qrcodepay, unifiedPay and preOrder.
        TimeoutStatusRefreshDto timeoutStatusRefreshDto = new TimeoutStatusRefreshDto();
        timeoutStatusRefreshDto.setId(orderId);
        // The refresh event always carries MICROPAY as pay type, whatever the order's own type.
        timeoutStatusRefreshDto.setPayType(PayTypeEnum.MICROPAY.value);
        defaultTransactionEventProvider.sendTimeoutStatusRefresh(timeoutStatusRefreshDto);
    }

    private String getCompanyName(Long id){
        // The company returned by companyService is dereferenced, so the id must resolve to a
        // company.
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
        // All ownership ids come from the caller. unifiedPay passes the merchant's ids and the
        // staff id found by openId.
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
        // Times are not rounded here, unlike in createInitOrder and preOrder.
        autoOrderPay.setCreateTime(new Date());
        autoOrderPay.setUpdateTime(new Date());

        // The row is inserted here, so each call to initOrderPay persists a new order before the
        // caller gets the object back.
        orderPayMapper.insertSelective(autoOrderPay);
        return autoOrderPay;
    }

    private void initOrderPayThird(String appid, Long id, String outTradeNo, String callBackUrl) {
        // This is a plain insert without duplicate-key translation. unifiedPay runs checkTradeNo
        // before it.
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
        // The refund description sent to the channel is a fixed text.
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
        // The parent order is read once per refund and must exist.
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
            // A set store id must name an existing store.
            orderRefundInfoDTO.setStoreName(getCompanyName(autoStore.getCompanyId()));
        }

        return orderRefundInfoDTO;
    }

    private OrderPayInfoDTO getOrderInfo(AutoOrderPayWithBLOBs autoOrderPay) {
        // Carries the base order fields plus staff and store names only. Refund data is not
        // included.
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
        // Null when the merchant is missing. Otherwise the company's aggregate number, which may
        // itself be null.
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);
        if (Objects.isNull(autoMerchant)) {
            return null;
        }
        return getMerchantNo(autoMerchant.getCompanyId());
    }

    private void updateOrderFromRefundRefresh(Long orderId) {
        // The order is read again after the refund row was updated, so the refund list below
        // includes the refreshed status.
        AutoOrderPayWithBLOBs savedOrder = orderPayMapper.selectByPrimaryKey(orderId);
        List<AutoOrderRefund> refundList = getRefundList(orderId);
        BigDecimal amount = savedOrder.getAmount();
        //退款总金额
        BigDecimal retiredAmount = getRetiredAmount(refundList);
        // remainFee is the order amount minus whatever getRetiredAmount counts over refundList.
        BigDecimal remainFee = amount.subtract(retiredAmount);
        // If none of the branches below applies, for instance when the retired amount exceeds the
        // order amount, refundStatus stays null and the selective update leaves the stored value.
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
        // Counts the refunds that hold or may still take money.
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
        // Same permission rule as for orders, applied to the ownership ids stored on the refund
        // row.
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
        // The view range also comes from the current thread.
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
                        // The store row is dereferenced, so the order's store id must exist and
                        // the store must have a creator.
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
                // The merchant must exist and have a creator.
                if (merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                    return;
                }

                // The agent looked up here is the order's sub-agent, and it must exist.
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
        // Unlike getMerchantByMerchantNo, this makes no aggregate merchant number check.
        // micropayThird follows it with verifyAggMerchantNum.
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
        // Same query as checkTradeNo. micropayThird uses it.
        AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
        orderPayThirdExample.createCriteria().andAppidEqualTo(appid).andOutOrderNumEqualTo(outTradeNo);
        List<AutoOrderPayThird> thirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
        if (!CollectionUtils.isEmpty(thirdList)) {
            throw new OpenApiOrderNumberUniquenessException();
        }
    }

    private MicropPayResultDTO execMicropay(String authCode, AutoOrderPayWithBLOBs autoOrderPay) {
        // This placeholder is replaced by the channel result before it is read.
        Result<PolyMicropayResponse> response = new Result<>();
        try {
            response = toMicropay(authCode, autoOrderPay);
            if (!response.isSuccess()) {
                // An error code with no CjRespCode entry falls to the FAIL branch below.
                CjRespCode cjRespCode = CjRespCode.getCjRespCodeByCode(response.getErrCode());
                // NEED_QUERY codes mean the outcome is not known yet. The order is kept NOT_PAY
                // and the caller gets PAYING. Unlike the other not-paid paths, this path does not
                // call sendTimeoutStatusReverse.
                if (!Objects.isNull(cjRespCode) && PayExceptionCodeTypeEnum.NEED_QUERY.equals(cjRespCode.payExceptionCodeType)) {
                    updateOrderPay(autoOrderPay, RequestStatusEnum.SUCCESS.value, OrderPayStatusEnum.NOT_PAY.value, response.getErrMsg());
                    MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.PAYING.value, response.getErrMsg());
                    return dto;
                }
                // Any other channel rejection is final: request SUCCESS, order FAIL, and the
                // caller is told FAIL with the channel message.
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
            // The index keeps up to the last four characters of the transaction number.
            autoOrderPay.setIndexTradeNumber(this.getIndexNumber(micropayResponse.getTransactionNumber(), 4));
            // The channel status decides the order status. A pending or unknown status becomes
            // NOT_PAY.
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

            // The stored pay status is returned as the result status, and no message is set.
            MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, payStatus, null);
            return dto;
        } catch (HttpClientErrorException | HttpServerErrorException | ResourceAccessException e) {
            log.error("context:{}", e);
            // Only HttpClientErrorException is inspected for a status code. Server errors and
            // access failures go straight to the unknown-status path.
            if (e instanceof HttpClientErrorException) {
                String status = String.valueOf(((HttpClientErrorException) e).getRawStatusCode());
                log.info("接口返回状态码：{}", status);
                // updateOrderPay runs afterwards on both paths, overwriting this error message and
                // setting its own update time.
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

            // A ResourceAccessException, a server error, or a client error whose status does not start with "4",
            // leaves the payment outcome unknown. The order stays NOT_PAY and the caller gets
            // PAYING.
            updateOrderPay(autoOrderPay, RequestStatusEnum.UNKNOWN.value, OrderPayStatusEnum.NOT_PAY.value, "未知状态，需要发起查询请求");
            this.sendTimeoutStatusReverse(autoOrderPay.getId());
            MicropPayResultDTO dto = this.getMicropPayResultDTO(autoOrderPay, MicroPayStatusEnum.PAYING.value, "未知状态，需要发起查询请求");
            return dto;
        }
    }

    private RefundDTO execRefund(AutoOrderPayWithBLOBs autoOrderPay, AutoOrderRefund orderRefund) {
        // Replaced in every branch, unless an exception other than RestClientResponseException
        // escapes the call.
        RefundDTO refundDTO = new RefundDTO();
        BigDecimal amount = autoOrderPay.getAmount();
        // The list includes the refund row just inserted. It is still REFUNDING, so the retired
        // amount leaves it out.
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
        // refundStatus is the order-level refund status to write if this refund succeeds.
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
            // Only HTTP status errors are caught here. Other failures, such as connection errors,
            // propagate and leave the refund row as it was created.
            String status = String.valueOf(ex.getRawStatusCode());
            log.info("接口返回状态码：{}", status);
            if (status.startsWith("4")) {
                // A 4xx reply is treated as a rejected request, and the refund is marked FAIL.
                orderRefund.setRequestStatus(RequestStatusEnum.FAIL.value);
                orderRefund.setStatus(OrderRefundStatusEnum.FAIL.value);
                orderRefund.setErrorMessage("网络请求错误");
                orderRefund.setUpdateTime(new Date());

                orderRefundMapper.updateByPrimaryKeySelective(orderRefund);
                refundDTO = getRefundDTO(orderRefund, autoOrderPay, OrderRefundStatusEnum.FAIL.value, "网络请求错误");
            } else {
                // Any other status leaves the refund row untouched, still REFUNDING with UNKNOWN
                // request status, and the caller gets REFUNDING.
                refundDTO = getRefundDTO(orderRefund, autoOrderPay, OrderRefundStatusEnum.REFUNDING.value, "未知");
            }
        }

        return refundDTO;
    }

    private AutoOrderRefund execRefundRefresh(AutoOrderRefund orderRefund, Long orderPayId, String orderNumber, Long merchantId, String payChannelName) {
        // This runs before the remote query, so a failed merchant check sends no request.
        verifyAggMerchantNum(merchantId);

        // The channel is queried with the order number and the system refund number.
        Result<PolyRefundRefreshResponse> responseResult = toRefundRefresh(orderNumber, orderRefund.getRefundNumber(), merchantId);

        if (responseResult.isSuccess()) {
            PolyRefundRefreshResponse refundResponse = responseResult.getData();
            orderRefund.setRequestStatus(RequestStatusEnum.SUCCESS.value);
            // The channel name is copied from the parent order.
            orderRefund.setPayChannelName(payChannelName);
            // Pending and unknown channel statuses keep the refund REFUNDING, so
            // updateOrderFromRefundRefresh makes no change yet.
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
            // The order becomes CANCEL once the channel accepts the reverse. The response data is
            // not read.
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

    /**
     * openid获取
     */
    private LoginStaffDTO getLoginStaffThird(AutoMerchant merchant, String openId) {
        // Builds a LoginStaffDTO for open API calls. The ownership ids come from the merchant, and
        // the staff id is chosen from the openId.
        LoginStaffDTO loginStaffDTO = new LoginStaffDTO();
        AutoStaffExample staffExample = new AutoStaffExample();
        List<AutoStaff> staffList = new ArrayList<>();
        // Without an openId, the first enabled, undeleted admin of the merchant's company is used.
        if (org.springframework.util.StringUtils.isEmpty(openId)) {
            staffExample = new AutoStaffExample();
            staffExample.createCriteria()
                    .andCompanyIdEqualTo(merchant.getCompanyId())
                    .andIsAdminEqualTo(IsAdminEnum.YES.value)
                    .andIsDisabledEqualTo(IsDisabledEnum.NO.value)
                    .andIsDeletedEqualTo(IsDeletedEnum.NO.value);
            staffList = staffMapper.selectByExample(staffExample);
            if (!CollectionUtils.isEmpty(staffList)) {
                loginStaffDTO.setStaffId(staffList.get(0).getId());
            }
        } else {
            //openId
            staffExample.createCriteria()
                    .andStaffNumEqualTo(openId)
                    .andIsDisabledEqualTo(IsDisabledEnum.NO.value)
                    .andIsDeletedEqualTo(IsDeletedEnum.NO.value);
            // With an openId, only an enabled, undeleted staff member with that staff number is
            // accepted, and that staff member must belong to the merchant's company.
            staffList = staffMapper.selectByExample(staffExample);
            if (!CollectionUtils.isEmpty(staffList)) {
                if (!Objects.equals(merchant.getCompanyId(), staffList.get(0).getCompanyId())) {
                    throw new OpenApiUnknownErrorException("open_id校验结果：员工与商户无所属关系");
                }
                loginStaffDTO.setStaffId(staffList.get(0).getId());
                // The store is the first enabled store of the staff member's company, not a store
                // tied to the staff member.
                AutoStoreExample storeExample = new AutoStoreExample();
                storeExample.createCriteria()
                        .andCompanyIdEqualTo(staffList.get(0).getCompanyId())
                        .andIsDeletedEqualTo(IsDeletedEnum.NO.value)
                        .andIsDisabledEqualTo(IsDisabledEnum.NO.value);
                List<AutoStore> storeList = storeMapper.selectByExample(storeExample);
                if (!CollectionUtils.isEmpty(storeList)) {
                    loginStaffDTO.setStoreId(storeList.get(0).getId());
                }
            } else {
                //如果查询不到员工就取管理员
                staffExample = new AutoStaffExample();
                // An unknown openId falls back to the company admin instead of failing.
                staffExample.createCriteria()
                        .andCompanyIdEqualTo(merchant.getCompanyId())
                        .andIsAdminEqualTo(IsAdminEnum.YES.value)
                        .andIsDisabledEqualTo(IsDisabledEnum.NO.value)
                        .andIsDeletedEqualTo(IsDeletedEnum.NO.value);
                staffList = staffMapper.selectByExample(staffExample);
                if (!CollectionUtils.isEmpty(staffList)) {
                    loginStaffDTO.setStaffId(staffList.get(0).getId());
                }
            }
        }
        // The staff id stays null when no matching staff or admin exists, and storeId stays null
        // on both admin paths.
        loginStaffDTO.setIsvId(merchant.getIsvId());
        loginStaffDTO.setAgentId(merchant.getAgentId());
        loginStaffDTO.setSubAgentId(merchant.getSubAgentId());
        loginStaffDTO.setMerchantId(merchant.getId());
        return loginStaffDTO;
    }

    private AutoOrderPayThird createOrderPayThird(String outOrderNum, Long orderPayId, String appid) {
        // No callback URL is stored, so callback sends no notification for micropayThird orders.
        AutoOrderPayThird autoOrderPayThird = new AutoOrderPayThird();
        autoOrderPayThird.setOutOrderNum(outOrderNum);
        autoOrderPayThird.setOrderPayId(orderPayId);
        autoOrderPayThird.setAppid(appid);
        autoOrderPayThird.setCreateTime(new Date());
        autoOrderPayThird.setUpdateTime(new Date());
        try {
            orderPayThirdMapper.insertSelective(autoOrderPayThird);
        } catch (Exception e) {
            if (e instanceof DuplicateKeyException) {
                throw new OpenApiOrderNumberUniquenessException();
            }
            // Exceptions other than a duplicate key pass through unchanged.
            throw e;
        }
        return autoOrderPayThird;
    }

    /**
     * micropPaymDTO转换为MicropPayThirdDTO
     */
    private MicropPayThirdDTO toMicropPayThirdDTO(MicroPayThirdCommand command, MicropPayResultDTO dto) {
        MicropPayThirdDTO thirdDTO = new MicropPayThirdDTO();
        // Yuan to cents, e.g. 5 becomes 500.
        int amount = dto.getAmount().multiply(new BigDecimal(100)).intValue();
        thirdDTO.setTradeAmount(amount);
        // The status holds either a MicroPayStatusEnum or an OrderPayStatusEnum value, depending
        // on the execMicropay path, and is mapped by its number either way.
        thirdDTO.setTradeStatus(convertOpenApiPayStatus(dto.getPayStatus()));
        thirdDTO.setTradeNo(dto.getOrderNumber());
        thirdDTO.setOutTradeNo(command.getOutTradeNo());
        thirdDTO.setEndTime(Objects.isNull(dto.getPayTime()) ? null : DateFormatUtils.format(dto.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        thirdDTO.setPayEntry(dto.getPayEntry());
        thirdDTO.setAppid(command.getAppid());
        thirdDTO.setNonceStr(command.getNonceStr());
        thirdDTO.setSign(command.getSign());
        thirdDTO.setMerchantNo(command.getMerchantNo());
        thirdDTO.setOpenId(command.getOpenId());
        thirdDTO.setCode(OpenApiCodeEnum.SUCCESS.code);
        // Any message from execMicropay is passed through, while the code stays SUCCESS.
        thirdDTO.setErrMsg(dto.getMessage());
        return thirdDTO;
    }

    /**
     * 在退款之前进行业务验证
     */
    private void verifyBeforeRefund(AutoOrderPayWithBLOBs autoOrderPay, BigDecimal refundFee) {
        // The order must be paid, not already fully refunded, have no refund still REFUNDING, stay
        // within the refund count limit, and have enough left. Example: 100.00 paid with 60.00 in
        // SUCCESS refunds allows at most 40.00.
        if (!OrderPayStatusEnum.SUCCESS.value.equals(autoOrderPay.getPayStatus())) {
            throw new OpenApiUnknownErrorException("查询到原订单状态还未支付成功，请刷新后再试");
        }
        if (OrderPayRefundStatusEnum.SUCCESS.value.equals(autoOrderPay.getRefundStatus())) {
            throw new OpenApiUnknownErrorException("订单已经退款成功,不可重复操作");
        }

        // The same list serves the REFUNDING check, the count limit and the retired amount.
        List<AutoOrderRefund> refundList = getRefundList(autoOrderPay.getId());
        if (!CollectionUtils.isEmpty(refundList)) {
            for (AutoOrderRefund refund : refundList) {
                if (OrderRefundStatusEnum.REFUNDING.value.equals(refund.getStatus())) {
                    throw new OpenApiUnknownErrorException("有退款单还在退款中,请先刷新查看最新退款进度");
                }
            }
        }
        //验证退款总次数
        refundCountLimit(refundList);
        BigDecimal amount = autoOrderPay.getAmount();//原订单金额
        BigDecimal retiredAmount = getRetiredAmount(refundList);//已退金额
        BigDecimal remainFee = amount.subtract(retiredAmount);
        if (remainFee.compareTo(refundFee) < 0) {
            throw new OpenApiUnknownErrorException("退款金额" + refundFee + "(元)大于可退金额" + remainFee + "(元)，请重新确认");


        }
    }


    /**
     * 验证商户、公司状态及聚合商户号
     */
    private void verifyAggMerchantNum(Long merchantId) {

        // The checks run in order: merchant id present, merchant found, not disabled, not deleted,
        // company found, aggregate number present. The first failure throws.
        if (Objects.isNull(merchantId)) {
            throw new OpenApiUnknownErrorException("该订单没有记录商户ID，请联系管理员");
        }
        AutoMerchant autoMerchant = merchantMapper.selectByPrimaryKey(merchantId);

        if (Objects.isNull(autoMerchant)) {
            throw new OpenApiUnknownErrorException("未找到商户记录，请联系管理员");
        }

        if (IsDisabledEnum.YES.value.equals(autoMerchant.getIsDisabled())) {
            throw new OpenApiUnknownErrorException("商户已被禁用，请联系管理员");
        }
        if (IsDeletedEnum.YES.value.equals(autoMerchant.getIsDeleted())) {
            throw new OpenApiUnknownErrorException("商户已被删除，请联系管理员");
        }
        AutoCompany autoCompany = companyMapper.selectByPrimaryKey(autoMerchant.getCompanyId());

        if (Objects.isNull(autoCompany)) {
            throw new OpenApiUnknownErrorException("未找到公司记录，请联系管理员");
        }
        if (org.springframework.util.StringUtils.isEmpty(autoCompany.getAggMerchantNum())) {
            throw new OpenApiUnknownErrorException("未找到聚合商户号，请确认是否已进件");
        }

    }


    /**
     * 根据输入条件获取订单
     */
    private AutoOrderPayThird getOrderPayThirdByTradeNo(String tradeNo, String outTradeNo, String appid) {
        // With a trade number, the order is found by system order number and must then have a
        // third-party row under this appid. Otherwise the row is found by appid and out trade
        // number. The first match is returned.
        List<AutoOrderPayThird> payThirdList = new ArrayList<>();
        //根据模式确认需要的订单查询方式
        if (org.springframework.util.StringUtils.isEmpty(tradeNo)) {
            AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
            orderPayThirdExample.createCriteria()
                    .andAppidEqualTo(appid)
                    .andOutOrderNumEqualTo(outTradeNo);
            payThirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
        } else {
            AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
            orderPayExample.createCriteria()
                    .andOrderNumberEqualTo(tradeNo);
            List<AutoOrderPay> orderPayList = orderPayMapper.selectByExample(orderPayExample);
            if (CollectionUtils.isEmpty(orderPayList)) {
                throw new OpenApiOrderNoExitException();
            }
            AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
            orderPayThirdExample.createCriteria()
                    .andAppidEqualTo(appid)
                    .andOrderPayIdEqualTo(orderPayList.get(0).getId());
            payThirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
        }
        if (CollectionUtils.isEmpty(payThirdList)) {
            throw new OpenApiOrderNoExitException();
        }
        return payThirdList.get(0);
    }

    /**
     * 校验退款密码
     */
    private void verifyPassword(String refundPassword, Byte terminal) {
        // Reads the RefundSettings group for the login staff's merchant. A merchant with no such
        // rows needs no password.
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        AutoMerchantSettingExample example = new AutoMerchantSettingExample();
        example.createCriteria()
                .andGroupEqualTo(MerchantSettingsEnum.RefundSettings.name())
                .andMerchantIdEqualTo(loginStaffDTO.getMerchantId());
        List<AutoMerchantSetting> merchantSettingList = merchantSettingMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(merchantSettingList)) {
            // Settings are keyed by name. Collectors.toMap throws IllegalStateException if a key
            // appears twice.
            Map<String, AutoMerchantSetting> keyMap = merchantSettingList.stream().collect(Collectors.toMap(AutoMerchantSetting::getKey, a -> a));
            AutoMerchantSetting isDisabledSetting = keyMap.get("isDisabled");
            // When the isDisabled setting equals the string form of IsDisabledEnum.NO, the method
            // returns without further checks.
            if (isDisabledSetting.getValue().equals(String.valueOf(IsDisabledEnum.NO.value))) {
                return;
            }
            AutoMerchantSetting terminalSetting = keyMap.get("terminal");
            // The terminal setting is a JSON array of terminal bytes. A refund from a listed
            // terminal needs no password.
            List<Byte> terminalList = JSONObject.parseArray(terminalSetting.getValue(), Byte.class);
            if (terminalList.contains(terminal)) {
                return;
            }
            if (org.springframework.util.StringUtils.isEmpty(refundPassword)) {
                throw new RefundNotPasswordException();
            }
            // The submitted password is decrypted with AESUtils before the comparison. An empty
            // result counts as a wrong password.
            String password = AESUtils.decrypt(refundPassword, "YOUR-AES-KEY-16B");
            if (org.springframework.util.StringUtils.isEmpty(password)) {
                throw new RefundPasswordException();
            }
            // The decrypted text must equal the stored password setting exactly.
            if (!password.equals(keyMap.get("password").getValue())) {
                throw new RefundPasswordException();
            }
        }
    }
}
