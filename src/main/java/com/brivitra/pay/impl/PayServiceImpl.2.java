package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.DeviceDockModeEnum;
import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsBindedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoDeviceHasQrcodeMapper;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceHasQrcode;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.OpenApiCallbackCommand;
import com.brivitra.pay.command.PayCallbackCommand;
import com.brivitra.pay.command.QrcodepayGetInformationCommand;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.constant.OpenApiPayStatusEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayThirdExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.PreOrderCacheDTO;
import com.brivitra.pay.dto.QrcodepayGetInformationDTO;
import com.brivitra.pay.exception.OrderNoExitException;
import com.brivitra.pay.exception.PayFailException;
import com.brivitra.pay.exception.QrcodeStatusException;
import com.brivitra.pay.sal.AliyunMqttCloudAudioInterface;
import com.brivitra.pay.sal.CouldAudioInterface;
import com.brivitra.pay.sal.CouldPrinterInterface;
import com.brivitra.pay.sal.OneNetCloudAudioInterface;
import com.brivitra.pay.sal.constant.PolyTransactionStatus;
import com.brivitra.util.CacheUtils;
import com.brivitra.util.SpringUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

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
    private CouldAudioInterface couldAudioInterface;

    @Autowired
    private AutoMerchantMapper merchantMapper;

    @Autowired
    private AutoStoreMapper storeMapper;

    @Autowired
    private AutoOpenApplicationMapper openApplicationMapper;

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
    private CacheUtils cacheUtils;

    private static final Long[] STRATEGY_TIME = {60000L , 120000L, 300000L, 300000L, 1200000L, 1800000L, 3600000L, 7200000L};

    private final Integer TIMEOUT = 3600;


    @Override
    public QrcodepayGetInformationDTO selectInformation(QrcodepayGetInformationCommand command) {
        String storeName = null;//商户名
        String qrcodeName = null;//付款主题
        BigDecimal amount = null;//付款金额
        log.info("二维码code：{}", command.getCode());

        AutoQrcodeExample qrcodeExample = new AutoQrcodeExample();
        qrcodeExample.createCriteria().andCodeEqualTo(command.getCode());
        List<AutoQrcode> qrcodeList = qrcodeMapper.selectByExample(qrcodeExample);

        String token;
        // 静态二维码
        if (!CollectionUtils.isEmpty(qrcodeList)) {
            AutoQrcode qrcode = qrcodeList.get(0);
            //判断二维码是否已经被激活
            if (IsActivatedEnum.NO.value.equals(qrcode.getIsActivated())) {
                throw new QrcodeStatusException("该二维码尚未激活，无法收款");
            }
            //验证商家、门店、员工表数据有效性
            verifyParameter(qrcode.getMerchantId(),qrcode.getStoreId(),qrcode.getStaffId());
            qrcodeName = qrcode.getName();
            if (null != qrcode.getStoreId() && -1L != qrcode.getStoreId()) {
                AutoStore store = storeMapper.selectByPrimaryKey(qrcode.getStoreId());
                //获取公司名
                 storeName = getCompanyName(store.getCompanyId());
            }
            if (null != qrcode.getAmount()) {
                amount = qrcode.getAmount();
            }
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
            if (StringUtils.isEmpty(str)){
                throw new PayFailException("二维码已经过期，请重新生成");
            }
            PreOrderCacheDTO preOrderCacheDTO = JSON.parseObject(str, PreOrderCacheDTO.class);
            if (Objects.isNull(preOrderCacheDTO)){
                throw new PayFailException("二维码已经过期，请重新生成");
            }
            AutoOrderPayWithBLOBs orderPay = orderPayMapper.selectByPrimaryKey(preOrderCacheDTO.getOrderId());
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(orderPay.getMerchantId());
            //获取公司名
            storeName = getCompanyName(merchant.getCompanyId());
            amount = orderPay.getAmount();
            token = command.getCode();
        }

        return new QrcodepayGetInformationDTO(storeName,qrcodeName,amount,token);
    }

    @Override
    public String callback(PayCallbackCommand command) {

        //异步
        ExecutorService executorService = SpringUtils.getBean(ExecutorService.class);
        executorService.submit(() -> {
            if (PolyTransactionStatus.SUCCESS.getCode().equals(command.getStatus())) {

                //根据订单号修改订单状态、抵扣金额、实付金额、支付完成时间
                AutoOrderPayExample orderPayExample = new AutoOrderPayExample();
                orderPayExample.createCriteria().andOrderNumberEqualTo(command.getOutOrderNumber());
                List<AutoOrderPayWithBLOBs> orderPays = orderPayMapper.selectByExampleWithBLOBs(orderPayExample);
                if (CollectionUtils.isEmpty(orderPays)) {
                    //抛出订单号不存在异常
                    throw new OrderNoExitException();
                }
                AutoOrderPayWithBLOBs orderPay = orderPays.get(0);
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
                orderPayMapper.updateByPrimaryKeySelective(orderPay);

                //立牌语音播报
                if (!Objects.isNull(orderPay.getQrcodeId()) && !Objects.equals(orderPay.getQrcodeId(), -1L)){
                    AutoDeviceHasQrcodeExample example = new AutoDeviceHasQrcodeExample();
                    example.createCriteria().andQrcodeIdEqualTo(orderPay.getQrcodeId())
                            .andIsBindedEqualTo(IsBindedEnum.YES.value)
                            .andIsDisabledEqualTo(IsDisabledEnum.NO.value);
                    List<AutoDeviceHasQrcode> autoDeviceHasQrcodes = deviceHasQrcodeMapper.selectByExample(example);
                    if (!CollectionUtils.isEmpty(autoDeviceHasQrcodes)) {
                        autoDeviceHasQrcodes.forEach(autoDeviceHasQrcode -> {
                            AutoDevice device = deviceMapper.selectByPrimaryKey(autoDeviceHasQrcode.getDeviceId());
                            if (IsDisabledEnum.NO.value.equals(device.getIsDisabled())){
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
                                    log.error("没有相应的对接方式：{}", device.getDockMode());
                                }
                            }
                        });
                    }
                }

                if (TerminalEnum.MERCHANT_API.value.equals(orderPay.getPayTerminal())){
                    AutoOrderPayThirdExample orderPayThirdExample = new AutoOrderPayThirdExample();
                    orderPayThirdExample.createCriteria().andOrderPayIdEqualTo(orderPay.getId());
                    List<AutoOrderPayThird> thirdList = orderPayThirdMapper.selectByExample(orderPayThirdExample);
                    if (!CollectionUtils.isEmpty(thirdList)){
                        AutoOrderPayThird orderPayThird = thirdList.get(0);
                        String callBackUrl = orderPayThird.getCallbackUrl();
                        if (!StringUtils.isEmpty(callBackUrl)){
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
                                callbackCommand.setTotal_amount(orderPay.getAmount().multiply(new BigDecimal(100)).intValue());
                                callbackCommand.setAttach(orderPay.getAttach());
                                callbackCommand.setTrade_no(orderPay.getOrderNumber());
                                callbackCommand.setOut_trade_no(orderPayThird.getOutOrderNum());
                                callbackCommand.setPay_entry(orderPay.getPayEntry());
                                callbackCommand.setTrade_state(OpenApiPayStatusEnum.SUCCESS.value);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                callbackCommand.setEnd_time(simpleDateFormat.format(orderPay.getEndTime()));
                                callbackCommand.setSign(SignatureUtils.sign(callbackCommand, list.get(0).getSecret()));

                                //发送回调
                                SendInformCommand sendInformCommand = new SendInformCommand();
                                sendInformCommand.setSendUrl(callBackUrl);
                                sendInformCommand.setNextIndex(0);
                                sendInformCommand.setStrategyLevel(Arrays.asList(STRATEGY_TIME));
                                sendInformCommand.setParameter(JSON.toJSONString(callbackCommand));
                                sendInform(sendInformCommand);
                            }else {
                                log.info("该订单的公司的Appid对应的secret没有！公司id：{}", company.getId());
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
        
        return "SUCCESS";
    }
}
