package com.brivitra.pay.impl;

import com.alibaba.fastjson.JSONObject;
import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.MerchantSettingsEnum;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoMerchantSettingMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantSetting;
import com.brivitra.management.dao.model.AutoMerchantSettingExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dao.model.AutoStoreExample;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.MicroPayThirdCommand;
import com.brivitra.pay.constant.OpenApiCodeEnum;
import com.brivitra.pay.dao.AutoOrderPayMapper;
import com.brivitra.pay.dao.AutoOrderPayThirdMapper;
import com.brivitra.pay.dao.model.AutoOrderPay;
import com.brivitra.pay.dao.model.AutoOrderPayExample;
import com.brivitra.pay.dao.model.AutoOrderPayThird;
import com.brivitra.pay.dao.model.AutoOrderPayThirdExample;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dao.model.AutoOrderRefund;
import com.brivitra.pay.dto.MicropPayResultDTO;
import com.brivitra.pay.dto.MicropPayThirdDTO;
import com.brivitra.pay.exception.OpenApiOrderNoExitException;
import com.brivitra.pay.exception.OpenApiOrderNumberUniquenessException;
import com.brivitra.pay.exception.OpenApiUnknownErrorException;
import com.brivitra.pay.exception.RefundNotPasswordException;
import com.brivitra.pay.exception.RefundPasswordException;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.AESUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 支付
 * </p>
 *
 */
@Service
public class PayServiceImpl implements PayService {

    /** 订单支付 */
    @Autowired
    private AutoOrderPayMapper orderPayMapper;
    @Autowired
    private AutoOrderPayThirdMapper orderPayThirdMapper;

    @Autowired
    private AutoMerchantMapper merchantMapper;
    @Autowired
    private AutoCompanyMapper companyMapper;
    @Autowired
    private AutoStaffMapper staffMapper;
    @Autowired
    private AutoStoreMapper storeMapper;
    @Autowired
    private AutoMerchantSettingMapper merchantSettingMapper;


    /**
     * openid获取
     */
    private LoginStaffDTO getLoginStaffThird(AutoMerchant merchant, String openId) {
        LoginStaffDTO loginStaffDTO = new LoginStaffDTO();
        AutoStaffExample staffExample = new AutoStaffExample();
        List<AutoStaff> staffList = new ArrayList<>();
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
            staffList = staffMapper.selectByExample(staffExample);
            if (!CollectionUtils.isEmpty(staffList)) {
                if (!Objects.equals(merchant.getCompanyId(), staffList.get(0).getCompanyId())) {
                    throw new OpenApiUnknownErrorException("open_id校验结果：员工与商户无所属关系");
                }
                loginStaffDTO.setStaffId(staffList.get(0).getId());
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
        loginStaffDTO.setIsvId(merchant.getIsvId());
        loginStaffDTO.setAgentId(merchant.getAgentId());
        loginStaffDTO.setSubAgentId(merchant.getSubAgentId());
        loginStaffDTO.setMerchantId(merchant.getId());
        return loginStaffDTO;
    }

    private AutoOrderPayThird createOrderPayThird(String outOrderNum, Long orderPayId, String appid) {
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
            throw e;
        }
        return autoOrderPayThird;
    }

    /**
     * micropPaymDTO转换为MicropPayThirdDTO
     */
    private MicropPayThirdDTO toMicropPayThirdDTO(MicroPayThirdCommand command, MicropPayResultDTO dto) {
        MicropPayThirdDTO thirdDTO = new MicropPayThirdDTO();
        int amount = dto.getAmount().multiply(new BigDecimal(100)).intValue();
        thirdDTO.setTradeAmount(amount);
        thirdDTO.setTradeStatus(convertOpenApiRefundStatus(dto.getPayStatus()));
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
        thirdDTO.setErrMsg(dto.getMessage());
        return thirdDTO;
    }

    /**
     * 在退款之前进行业务验证
     */
    private void verifyBeforeRefund(AutoOrderPayWithBLOBs autoOrderPay, BigDecimal refundFee) {
        if (!OrderPayStatusEnum.SUCCESS.value.equals(autoOrderPay.getPayStatus())) {
            throw new OpenApiUnknownErrorException("查询到原订单状态还未支付成功，请刷新后再试");
        }
        if (OrderPayRefundStatusEnum.SUCCESS.value.equals(autoOrderPay.getRefundStatus())) {
            throw new OpenApiUnknownErrorException("订单已经退款成功,不可重复操作");
        }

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
        LoginStaffDTO loginStaffDTO = getLoginStaffDTO();
        AutoMerchantSettingExample example = new AutoMerchantSettingExample();
        example.createCriteria()
                .andGroupEqualTo(MerchantSettingsEnum.RefundSettings.name())
                .andMerchantIdEqualTo(loginStaffDTO.getMerchantId());
        List<AutoMerchantSetting> merchantSettingList = merchantSettingMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(merchantSettingList)) {
            Map<String, AutoMerchantSetting> keyMap = merchantSettingList.stream().collect(Collectors.toMap(AutoMerchantSetting::getKey, a -> a));
            AutoMerchantSetting isDisabledSetting = keyMap.get("isDisabled");
            if (isDisabledSetting.getValue().equals(String.valueOf(IsDisabledEnum.NO.value))) {
                return;
            }
            AutoMerchantSetting terminalSetting = keyMap.get("terminal");
            List<Byte> terminalList = JSONObject.parseArray(terminalSetting.getValue(), Byte.class);
            if (terminalList.contains(terminal)) {
                return;
            }
            if (org.springframework.util.StringUtils.isEmpty(refundPassword)) {
                throw new RefundNotPasswordException();
            }
            String password = AESUtils.decrypt(refundPassword, "YOUR-AES-KEY-16B");
            if (org.springframework.util.StringUtils.isEmpty(password)) {
                throw new RefundPasswordException();
            }
            if (!password.equals(keyMap.get("password").getValue())) {
                throw new RefundPasswordException();
            }
        }
    }
}
