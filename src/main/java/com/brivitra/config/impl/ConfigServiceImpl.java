/*
 * Adapts the upstream config calls on ConfigInterface into DTOs for ConfigService callers. Region,
 * MCC and enum lists go into the "CACHE:CONFIG" cache. Bank lookup, bank branch search, file
 * upload and picture recognition go upstream on every call. Region and MCC trees pass through
 * ConvertUtils. enumList builds entries by reflection over local enum classes, then appends the
 * enums returned by MageConfigService.
 */
package com.brivitra.config.impl;

import com.brivitra.config.ConfigService;
import com.brivitra.config.command.PictureDiscernCommand;
import com.brivitra.config.command.UploadFileCommand;
import com.brivitra.config.dto.BankNameDTO;
import com.brivitra.config.dto.EnumDTO;
import com.brivitra.config.dto.MccDTO;
import com.brivitra.config.dto.OpenBankNumDTO;
import com.brivitra.config.dto.PictureDiscernDTO;
import com.brivitra.config.dto.RegionDTO;
import com.brivitra.config.dto.UploadFileDTO;
import com.brivitra.config.sal.ConfigInterface;
import com.brivitra.config.sal.common.ConvertUtils;
import com.brivitra.config.sal.request.OriGetBankNameResultRequest;
import com.brivitra.config.sal.request.UploadFileRequest;
import com.brivitra.config.sal.response.MccResponse;
import com.brivitra.config.sal.response.OirBankNameResultResponse;
import com.brivitra.config.sal.response.OpenBankListResponse;
import com.brivitra.config.sal.response.RegionResponse;
import com.brivitra.config.sal.response.UploadFileResponse;
import com.brivitra.constant.DeviceDockModeEnum;
import com.brivitra.constant.DeviceFactoryEnum;
import com.brivitra.constant.DeviceTypeEnum;
import com.brivitra.constant.ExecStatusEnum;
import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsBindedEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.IsHiddenEnum;
import com.brivitra.constant.IsInitEnum;
import com.brivitra.constant.IsNeedEditPasswordEnum;
import com.brivitra.constant.IsReadonlyEnum;
import com.brivitra.constant.IsSystemEnum;
import com.brivitra.constant.MerchantSettingsEnum;
import com.brivitra.constant.OrderPayRefundStatusEnum;
import com.brivitra.constant.OrderPayStatusEnum;
import com.brivitra.constant.OrderRefundStatusEnum;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.constant.PayTypeEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SexEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.service.MageConfigService;
import com.brivitra.magellan.service.dto.MageEnumDTO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * The key expression joins the class name and method name, e.g.
 * "com.brivitra.config.impl.ConfigServiceImpl.getRegion". The cached methods take no arguments, so
 * each has a single entry. Later calls return the stored list without reaching upstream until that
 * entry is removed.
 */
@CacheConfig(cacheNames = "CACHE:CONFIG")
@Service
public class ConfigServiceImpl implements ConfigService {
    private static final Logger log = LoggerFactory.getLogger(ConfigServiceImpl.class);
    @Autowired
    private ConfigInterface configInterface;
    @Autowired
    private ConvertUtils convertUtils;
    @Autowired
    private MageConfigService mageConfigService;


    @Override
    @Cacheable(key = "targetClass.getName() + '.' + method.name")
    public List<RegionDTO> getRegion() {
        RegionResponse response = configInterface.getRegionResponse();
        // convertRegion turns a null or empty item list into an empty list, so an upstream
        // response with no items gives an empty result rather than null.
        return convertUtils.convertRegion(response.getItems());
    }
    
    @Override
    @Cacheable(key = "targetClass.getName() + '.' + method.name")
    public List<MccDTO> getMcc() {
        MccResponse response = configInterface.getMccResponse();
        // A null prefix makes each top-level MCC's fullValue just its own code; children get
        // comma-joined paths built from there.
        return convertUtils.convertMcc(response.getItems(),null);
    }

    @Override
    public BankNameDTO searchBankName(String cardNumber,String payChannel) {
        OriGetBankNameResultRequest request = new OriGetBankNameResultRequest();
        request.setCardNumber(cardNumber);
        request.setPayChannelEnum(payChannel);
        OirBankNameResultResponse response = configInterface.getBankNameResultResponse(request);
        BankNameDTO dto = new BankNameDTO();
        // copyProperties copies only properties whose names and types match on both beans; any DTO
        // property with no counterpart in the response keeps its default.
        BeanUtils.copyProperties(response,dto);
        return dto;
    }

    @Override
    public List<OpenBankNumDTO> searchOpenBankNum(String bankName) {
        OpenBankListResponse response = configInterface.getOpenBankListResponse(bankName);
        List<OpenBankNumDTO> bankNumDTOS = new ArrayList<>();
        List<OpenBankListResponse.BankInfoResponse> banks = response.getBanks();
        // With no banks, the method returns the empty list created above, not null. Only bank
        // name, opening bank and clearing bank are carried over for each entry.
        if (!CollectionUtils.isEmpty(banks)) {
            banks.forEach(item->{
                OpenBankNumDTO dto = new OpenBankNumDTO();
                dto.setBankName(item.getBankName());
                dto.setOpeningBank(item.getOpeningBank());
                dto.setClearingBank(item.getClearingBank());
                bankNumDTOS.add(dto);
            });
        }
        return bankNumDTOS;
    }

    @Override
    public UploadFileDTO uploadFile(UploadFileCommand command) {
        UploadFileRequest uploadFileRequest = new UploadFileRequest();
        uploadFileRequest.setFileType(command.getFileType());
        uploadFileRequest.setPayChannel(command.getPayChannel());
        uploadFileRequest.setFile(command.getFile());
        // Name and outMerchantNo get the same fixed literal on every upload, whatever the command
        // holds; only file type, pay channel and file come from the caller.
        uploadFileRequest.setName("any-pay");
        uploadFileRequest.setOutMerchantNo("any-pay");

        UploadFileResponse uploadFileResponse = configInterface.uploadFile(uploadFileRequest);
        UploadFileDTO uploadFileDTO = new UploadFileDTO();
        BeanUtils.copyProperties(uploadFileResponse, uploadFileDTO);
        return uploadFileDTO;
    }


    @Override
    public PictureDiscernDTO getPictureDiscern(PictureDiscernCommand command) {
        //调用AI识别
        PictureDiscernDTO pictureDiscernDTO = configInterface.getPictureDiscernDTO(command);
        return pictureDiscernDTO;
    }

    /**
     * 汇总系统枚举及远程配置服务的枚举码值
     */
    @Override
    @Cacheable(key = "targetClass.getName() + '.' + method.name")
    public List<EnumDTO> enumList() {
        // Output order follows this array, with each class's constants in declaration order. A
        // class added here contributes entries only if it exposes the public fields read below.
        Class<?>[] classes = {
                ExecStatusEnum.class,
                IsActivatedEnum.class,
                IsAdminEnum.class,
                IsBindedEnum.class,
                IsDeletedEnum.class,
                IsDisabledEnum.class,
                IsHiddenEnum.class,
                IsNeedEditPasswordEnum.class,
                IsReadonlyEnum.class,
                IsSystemEnum.class,
                PlatformEnum.class,
                SexEnum.class,
                StatusEnum.class,
                SystemLevelEnum.class,
                OrderPayRefundStatusEnum.class,
                OrderPayStatusEnum.class,
                OrderRefundStatusEnum.class,
                DeviceDockModeEnum.class,
                DeviceFactoryEnum.class,
                DeviceTypeEnum.class,
                MerchantSettingsEnum.class,
                PayEntryEnum.class,
                PayTypeEnum.class,
                IsInitEnum.class
        };
        List<EnumDTO> enumDTOList = new ArrayList<>();
        for (Class clazz:classes){
            // getEnumConstants lists the constants in declaration order; each becomes one EnumDTO
            // whose type is the enum's simple name.
            final Object[] enumConstants = clazz.getEnumConstants();
            for (Object obj:enumConstants){
                // getFields returns only public fields, so a non-public name, value or
                // displayColor field is never read and stays unset on the DTO.
                final Field[] fields = clazz.getFields();
                EnumDTO enumDTO = new EnumDTO();
                enumDTO.setType(clazz.getSimpleName());
                for (Field field:fields){
                    try{
                        switch (field.getName()){
                            case "name":
                                enumDTO.setName((String)field.get(obj));
                                break;
                            case "value":
                                // The value field is read as a Byte and widened to long, so a
                                // field holding a number of another type fails on this cast.
                                enumDTO.setValue(((Byte) field.get(obj)).longValue());
                                break;
                            case "displayColor":
                                enumDTO.setDisplayColor((String)field.get(obj));
                                break;
                            default:
                                break;
                        }
                    }catch (IllegalAccessException e){
                        // An access failure is only logged; the loop moves on and the DTO is still
                        // added with whatever fields were already set.
                        log.error("获取枚举错误",e);
                    }

                }
                enumDTOList.add(enumDTO);
            }
        }
        // Remote entries are appended after all local ones. Because the whole list is cached, the
        // remote part reflects the first call until the entry is removed.
        List<MageEnumDTO> mageEnumDTOList = mageConfigService.enumList();
        if (!CollectionUtils.isEmpty(mageEnumDTOList)) {
            mageEnumDTOList.forEach(mageEnumDTO -> {
                EnumDTO enumDTO = new EnumDTO();
                // Remote items are copied by matching property names, so only fields that
                // MageEnumDTO and EnumDTO share by name and type are filled.
                BeanUtils.copyProperties(mageEnumDTO,enumDTO);
                enumDTOList.add(enumDTO);
            });
        }
        return enumDTOList;
    }


}
