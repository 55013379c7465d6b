/*
 * Reads and updates a merchant's grouped key-value settings, one group per MerchantSettingsEnum
 * constant, scoped to the logged-in staff member's merchant. list seeds any group that has no
 * stored rows with its defaults and then returns every group as DTOs, so it is the call that first
 * creates rows. refundConfig only updates existing RefundSettings rows. It throws
 * MerchantConfigNoExitException when the merchant has none, which holds until list has run for
 * that merchant.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsInitEnum;
import com.brivitra.constant.MerchantDefaultSettings;
import com.brivitra.constant.MerchantSettingsEnum;
import com.brivitra.management.MerchantConfigService;
import com.brivitra.management.command.RefundConfigCommand;
import com.brivitra.management.dao.AutoMerchantSettingMapper;
import com.brivitra.management.dao.model.AutoMerchantSetting;
import com.brivitra.management.dao.model.AutoMerchantSettingExample;
import com.brivitra.management.dto.ConfigListDTO;
import com.brivitra.management.exception.MerchantConfigNoExitException;
import com.brivitra.management.exception.MerchantConfigPasswordNoSameException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.AESUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class MerchantConfigServiceImpl implements MerchantConfigService{

    private static final Logger log = LoggerFactory.getLogger(MerchantConfigServiceImpl.class);

    @Autowired
    private AutoMerchantSettingMapper merchantSettingMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void refundConfig(RefundConfigCommand command) {
        // The confirmation is compared only when a password is sent; an empty or null password
        // skips the check, and no password is then set on the settings object below.
        if(!ObjectUtils.isEmpty(command.getPassword())&&!command.getPassword().equals(command.getConfirmPassword())){
            throw new MerchantConfigPasswordNoSameException();
        }
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
            AutoMerchantSettingExample example=new AutoMerchantSettingExample();
            example.createCriteria().andMerchantIdEqualTo(loginStaffDTO.getMerchantId()).andGroupEqualTo(MerchantSettingsEnum.RefundSettings.name());
            List<AutoMerchantSetting> autoMerchantSettings=merchantSettingMapper.selectByExample(example);
            if(CollectionUtils.isEmpty(autoMerchantSettings)){
                throw new MerchantConfigNoExitException();
            }
            // RefundSettings is an inner class and needs an enclosing MerchantDefaultSettings
            // instance, hence the outer object created just for it. isInit is set to YES on every
            // save.
            MerchantDefaultSettings.RefundSettings settings=new MerchantDefaultSettings().new RefundSettings();
            settings.setIsDisabled(command.getIsDisabled());
            settings.setIsInit(IsInitEnum.YES.value);
            if(!ObjectUtils.isEmpty(command.getPassword())){
                // The incoming password is decrypted through AESUtils, and the decrypted value is
                // what goes into the settings.
                String password= AESUtils.decrypt(command.getPassword(),"YOUR-AES-KEY-16B");
                settings.setPassword(password);
            }
            // The rows that getAutoSetting builds from the new settings and the loaded rows are
            // each written with a selective update by primary key, so their null fields keep the
            // stored values.
            List<AutoMerchantSetting>autoSetting=MerchantDefaultSettings.getAutoSetting(MerchantSettingsEnum.RefundSettings.name(),settings,autoMerchantSettings);
            if(!CollectionUtils.isEmpty(autoSetting)) {
                autoSetting.forEach(autoMerchantSetting -> {
                    merchantSettingMapper.updateByPrimaryKeySelective(autoMerchantSetting);
                });
            }

    }

    /**
     * Runs in a transaction because reading may insert default rows; if any insert fails, all
     * inserts from this call roll back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<ConfigListDTO> list() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Long merchantId=loginStaffDTO.getMerchantId();
        //获取枚举类
        MerchantSettingsEnum[] enums=MerchantSettingsEnum.values();
        List<ConfigListDTO>dtos=new ArrayList<>();
        for(MerchantSettingsEnum settingsEnum : enums){
            AutoMerchantSettingExample example=new AutoMerchantSettingExample();
            example.createCriteria().andMerchantIdEqualTo(merchantId).andGroupEqualTo(settingsEnum.name());
            List<AutoMerchantSetting> autoMerchantSettings=merchantSettingMapper.selectByExample(example);
            // A group with no stored rows gets one inserted row per default entry, and each new
            // row is appended to the loaded list so that this same call returns it; later calls
            // then read the stored rows instead.
            if(CollectionUtils.isEmpty(autoMerchantSettings)){
                List<MerchantDefaultSettings>merchantDefaultSettings= MerchantDefaultSettings.getDefault(settingsEnum.name());
                if(!CollectionUtils.isEmpty(merchantDefaultSettings)){
                    merchantDefaultSettings.forEach(merchantDefaultSetting -> {
                        AutoMerchantSetting autoMerchantSetting=new AutoMerchantSetting();
                        autoMerchantSetting.setGroup(settingsEnum.name());
                        autoMerchantSetting.setMerchantId(loginStaffDTO.getMerchantId());
                        autoMerchantSetting.setKey(merchantDefaultSetting.getKey());
                        autoMerchantSetting.setValue(merchantDefaultSetting.getValue());
                        autoMerchantSetting.setRegularRule(merchantDefaultSetting.getRegular());
                        autoMerchantSetting.setNote(merchantDefaultSetting.getNote());
                        merchantSettingMapper.insertSelective(autoMerchantSetting);
                        autoMerchantSettings.add(autoMerchantSetting);
                    });
                }
            }
            dtos.addAll(MerchantDefaultSettings.getListByList(settingsEnum.name(),autoMerchantSettings));

        }
        return dtos;
    }

}
