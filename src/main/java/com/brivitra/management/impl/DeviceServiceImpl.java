/*
 * Manages a merchant's devices for the logged-in staff member, whose merchant, store, staff id,
 * system level and view range come from StaffThreadLocalUtils. Listing narrows the query condition
 * by those values, while bindList and delete first pass verifyRange, which loads the device and
 * checks that the caller may reach it. Adding a device rejects a number already used under the
 * same merchant, and may register the number with the cloud audio or cloud printer services before
 * the row is inserted. getAll turns each factory device's comma-separated dock modes into bytes,
 * and init copies the shared MqttConfig into a DTO under that config's lock.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.DeviceDockModeEnum;
import com.brivitra.constant.IsBindedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.MqttConfig;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.DeviceService;
import com.brivitra.management.command.AudioInitCommand;
import com.brivitra.management.command.DeviceAddCommand;
import com.brivitra.management.dal.DeviceDalMapper;
import com.brivitra.management.dal.condition.DeviceListCondition;
import com.brivitra.management.dal.dto.DeviceListQueryDTO;
import com.brivitra.management.dao.AutoDeviceHasQrcodeMapper;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.AutoFactoryDeviceMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceExample;
import com.brivitra.management.dao.model.AutoDeviceHasQrcode;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;
import com.brivitra.management.dao.model.AutoFactoryDevice;
import com.brivitra.management.dao.model.AutoFactoryDeviceExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dto.AudioInitDTO;
import com.brivitra.management.dto.DeviceBindInfoDTO;
import com.brivitra.management.dto.DeviceGetAllDTO;
import com.brivitra.management.dto.DeviceListDTO;
import com.brivitra.management.exception.DeviceAddException;
import com.brivitra.management.exception.DeviceDisabledException;
import com.brivitra.management.exception.DeviceIllegalAccessException;
import com.brivitra.management.exception.DeviceNoExitException;
import com.brivitra.pay.sal.CouldPrinterInterface;
import com.brivitra.pay.sal.OneNetCloudAudioInterface;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class DeviceServiceImpl implements DeviceService {
    private static final Logger log = LoggerFactory.getLogger(DeviceServiceImpl.class);

    @Autowired
    private AutoDeviceMapper deviceMapper;

    @Autowired
    private DeviceDalMapper deviceDalMapper;

    @Autowired
    private AutoDeviceHasQrcodeMapper deviceHasQrcodeMapper;

    @Autowired
    private AutoFactoryDeviceMapper factoryDeviceMapper;

    @Autowired
    private OneNetCloudAudioInterface cloudAudioInterface;

    @Autowired
    private AutoStoreMapper storeMapper;

    /**
     * One instance is shared by all requests, and init writes the device number into it, so that
     * write and the copy that follows happen while holding its monitor.
     */
    @Autowired
    private MqttConfig mqttConfig;

    @Autowired
    private CouldPrinterInterface couldPrinterInterface;

    @Override
    public DeviceListDTO list(DeviceListCondition condition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        //获取层级可视范围
        MageViewRangeEnum viewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // The merchant filter is always overwritten from the login, so a merchant id sent by the
        // client never widens the query; staff at store level are further held to their own store.
        condition.setMerchantId(loginStaffDTO.getMerchantId());
        if(SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())){
            condition.setStoreId(loginStaffDTO.getStoreId());
        }

        // With the SELF_ALL view range, only rows tied to the caller's staff id are counted and
        // listed.
        if (MageViewRangeEnum.SELF_ALL.equals(viewRangeEnum)) {
            condition.setStaffId(loginStaffDTO.getStaffId());
        }
        // The count runs first and the list query only when the count is positive; with zero
        // matches the result carries an empty list and a count of 0.
        int count = deviceDalMapper.countDeviceList(condition);
        List<DeviceListQueryDTO> deviceListQueryDTO = new ArrayList<>();
        if (count > 0) {
            deviceListQueryDTO = deviceDalMapper.selectDeviceList(condition);

        }
        return new DeviceListDTO(deviceListQueryDTO, count);
    }

    @Override
    public List<DeviceBindInfoDTO> bindList(Long id) {
        // Throws if the device is missing or outside the caller's range, before any bind info is
        // read.
        verifyRange(id);
        return deviceDalMapper.selectDeviceBindInfo(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public AutoDevice add(DeviceAddCommand command) {

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Long merchantId = loginStaffDTO.getMerchantId();
        AutoDeviceExample example=new AutoDeviceExample();
        // Device numbers are unique per merchant, not globally: the same number under another
        // merchant passes this check.
        example.createCriteria().andNumberEqualTo(command.getNumber()).andMerchantIdEqualTo(merchantId);
        List<AutoDevice> deviceList=deviceMapper.selectByExample(example);
        if(!CollectionUtils.isEmpty(deviceList)){
            throw new DeviceAddException();
        }
        AutoDevice device = new AutoDevice();
        // For the ONENET_MQTT dock mode, the number is bound with the cloud audio service first,
        // and the string it returns is kept in the device's parameter field.
        if (DeviceDockModeEnum.ONENET_MQTT.value.equals(command.getDockMode())) {
            String param = cloudAudioInterface.bindAudio(command.getNumber());
            device.setParameter(param);
        }
        // Factory device id 3 also registers the number with the cloud printer service. If either
        // remote call throws, the method ends before insertSelective and no row is written.
        if (command.getFactoryDeviceId().equals(3L)) {
            couldPrinterInterface.addDevice(command.getNumber());
        }
        device.setDockMode(command.getDockMode());
        device.setFactoryDeviceId(command.getFactoryDeviceId());
        device.setNumber(command.getNumber());
        device.setMerchantId(merchantId);
        device.setStoreId(command.getStoreId());
        // New devices start enabled, with create and update time both stamped at insert.
        device.setIsDisabled(IsDisabledEnum.NO.value);
        device.setCreateTime(new Date());
        device.setUpdateTime(new Date());
        deviceMapper.insertSelective(device);
        return device;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) {
        verifyRange(id);
        AutoDeviceHasQrcodeExample example = new AutoDeviceHasQrcodeExample();
        // Only rows still marked as bound block deletion; a device with any bound QR code raises
        // DeviceDisabledException, and nothing is removed.
        example.createCriteria().andDeviceIdEqualTo(id).andIsBindedEqualTo(IsBindedEnum.YES.value);
        List<AutoDeviceHasQrcode> autoDeviceHasQrcodes = deviceHasQrcodeMapper.selectByExample(example);
        if (!CollectionUtils.isEmpty(autoDeviceHasQrcodes)) {
            throw new DeviceDisabledException();
        }
        deviceMapper.deleteByPrimaryKey(id);
        autoDeviceHasQrcodes.forEach(autoDeviceHasQrcode -> {
            deviceHasQrcodeMapper.deleteByPrimaryKey(autoDeviceHasQrcode.getId());
        });
    }

    @Override
    public List<DeviceGetAllDTO> getAll() {
        AutoFactoryDeviceExample factoryDeviceExample = new AutoFactoryDeviceExample();
        List<AutoFactoryDevice> autoFactoryDevices = factoryDeviceMapper.selectByExample(factoryDeviceExample);
        List<DeviceGetAllDTO> list = new ArrayList<>();
        // Each factory device is copied by matching property names, then its supportDockMode
        // string is split on commas and each part is parsed as a Byte, e.g. "1,3" gives [1, 3]; a
        // part that is not a whole number in -128..127 throws NumberFormatException.
        autoFactoryDevices.forEach(autoFactoryDevice -> {
            DeviceGetAllDTO deviceGetAllDTO = new DeviceGetAllDTO();
            BeanUtils.copyProperties(autoFactoryDevice, deviceGetAllDTO);
            String mode = autoFactoryDevice.getSupportDockMode();
            String split = ",";
            String[] strings = mode.split(split);
            List<String> modes = Arrays.asList(strings);
            List<Byte> byteModes = new ArrayList<>();
            if (!CollectionUtils.isEmpty(modes)) {
                modes.forEach(str -> {
                    Byte bytes = new Byte(str);
                    byteModes.add(bytes);
                });
            }
            deviceGetAllDTO.setSupportMode(byteModes);
            list.add(deviceGetAllDTO);
        });
        return list;
    }

    @Override
    public AudioInitDTO init(AudioInitCommand command) {
        AudioInitDTO dto = new AudioInitDTO();
        // The device number is set on the shared config first, so that it is copied into the DTO
        // together with the other MqttConfig properties whose names match. Both run under the
        // config's lock, which every setDeviceNum takes, so no other number comes in between.
        synchronized (mqttConfig) {
            mqttConfig.setDeviceNum(command.getDeviceNum());
            BeanUtils.copyProperties(mqttConfig, dto);
        }
        return dto;
    }

    /**
     * 权限校验
     */
    private void verifyRange(Long id) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // Existence is checked for every caller before any level rule, so a missing id raises
        // DeviceNoExitException.
        AutoDevice device = deviceMapper.selectByPrimaryKey(id);
        if (ObjectUtils.isEmpty(device)) {
            throw new DeviceNoExitException();
        }
        // Merchant-level staff with the COMPANY_ALL view may reach any device of their merchant;
        // with any other view range, they may reach it only if they created the device's store.
        if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())) {
            if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                if (!loginStaffDTO.getMerchantId().equals(device.getMerchantId())) {
                    throw new DeviceIllegalAccessException();
                }
            } else {
                AutoStore store = storeMapper.selectByPrimaryKey(device.getStoreId());
                if (!loginStaffDTO.getStaffId().equals(store.getCreator())) {
                    throw new DeviceIllegalAccessException();
                }
            }
        } else if (SystemLevelEnum.STORE.value.equals(loginStaffDTO.getSystemLevel())) {
            // Store-level staff may reach only devices of their own store; callers at any other
            // system level pass once the device exists.
            if (!loginStaffDTO.getStoreId().equals(device.getStoreId())) {
                throw new DeviceIllegalAccessException();
            }
        }
    }

}
