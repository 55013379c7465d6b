/*
 * Manages a merchant's QR codes: scoped listing, details, a download link, enable and disable,
 * creation, editing, one-time activation, and binding QR codes to devices. Each call reads the
 * logged-in staff and view range from a thread-local. Most methods first run verifyQrcodeRange,
 * which loads the QR code and throws unless the caller's platform and range cover it. Binding
 * finds a device by number within the caller's merchant, or creates one through DeviceService,
 * then inserts a device-has-qrcode row. Untie and audio enable or disable act on that row after
 * verifyDeviceRange checks it through its QR code.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsActivatedEnum;
import com.brivitra.constant.IsBindedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.DeviceService;
import com.brivitra.management.QrcodeService;
import com.brivitra.management.command.DeviceAddCommand;
import com.brivitra.management.command.QrcodeActivateCommand;
import com.brivitra.management.command.QrcodeAddCommand;
import com.brivitra.management.command.QrcodeBindCommand;
import com.brivitra.management.command.QrcodeEditCommand;
import com.brivitra.management.dal.QrcodeDalMapper;
import com.brivitra.management.dal.condition.QrcodeBindListCondition;
import com.brivitra.management.dal.condition.QrcodeListCondition;
import com.brivitra.management.dal.dto.QrcodeBindListQueryDTO;
import com.brivitra.management.dal.dto.QrcodeListQueryDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoDeviceHasQrcodeMapper;
import com.brivitra.management.dao.AutoDeviceMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.management.dao.model.AutoDeviceExample;
import com.brivitra.management.dao.model.AutoDeviceHasQrcode;
import com.brivitra.management.dao.model.AutoDeviceHasQrcodeExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dto.QrcodeBindListDTO;
import com.brivitra.management.dto.QrcodeInfoDTO;
import com.brivitra.management.dto.QrcodeListDTO;
import com.brivitra.management.exception.AudioNumberIsNullException;
import com.brivitra.management.exception.DeviceAddException;
import com.brivitra.management.exception.QrcodeBindException;
import com.brivitra.management.exception.QrcodeBindExistException;
import com.brivitra.management.exception.QrcodeDisableStatusException;
import com.brivitra.management.exception.QrcodeIllegalAccessException;
import com.brivitra.management.exception.QrcodeIsActivateException;
import com.brivitra.management.exception.QrcodeIsBindException;
import com.brivitra.management.exception.QrcodeNoExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @description 二维码
 */
@Service
public class QrcodeServiceImpl implements QrcodeService {

    /**
     * Holds the hand-written queries for list and count pages, bind details, QR details, bound
     * names and deleting a binding. The Auto mappers below do single-row and example-based reads
     * and writes.
     */
    @Autowired
    private QrcodeDalMapper qrcodeDalMapper;
    @Autowired
    private AutoQrcodeMapper autoQrcodeMapper;
    @Autowired
    private AutoDeviceMapper autoDeviceMapper;
    @Autowired
    private AutoDeviceHasQrcodeMapper autoDeviceHasQrcodeMapper;
    @Autowired
    private AutoStoreMapper autoStoreMapper;
    @Autowired
    private AutoMerchantMapper autoMerchantMapper;
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    /**
     * Used only by bind, to create a device when the scanned number matches no device of the
     * caller's merchant.
     */
    @Autowired
    private DeviceService deviceService;
    /**
     * Supplies the H5 web base that download puts in front of the QR code's code.
     */
    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    private final Pattern pattern = Pattern.compile("^ZS[0-9]{10}$");
    /**
     * Matches any text that ends in "did=ZS" plus exactly ten digits, which bind treats as a
     * scanned link. For example "...?did=ZS0123456789" matches, while the bare "ZS0123456789" does
     * not and is used as the number unchanged.
     */
    private final Pattern urlPattern = Pattern.compile("^.*did=ZS[0-9]{10}$");

    /**
     * Narrows the condition to the caller's scope, or returns an empty result with count 0 when
     * the scope excludes the requested merchant. It then counts, and loads rows only when the
     * count is positive. The condition object passed in is changed in place.
     */
    @Override
    public QrcodeListDTO searchList(QrcodeListCondition qrcodeListCondition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();

        int count = 0;
        List<QrcodeListQueryDTO> qrcodeListQueryDTOList = new ArrayList<>();
        //只展示已激活的二维码
        qrcodeListCondition.setActivated(IsActivatedEnum.YES.value);
        // Merchant-platform staff are scoped by adding a filter: SELF_ALL keeps the caller's own
        // QR codes, COMPANY_ALL the caller's merchant and COMPANY the caller's store. Any other
        // range adds no filter beyond activated.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                qrcodeListCondition.setCreator(loginStaffDTO.getStaffId());
            } else if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                qrcodeListCondition.setMerchantId(loginStaffDTO.getMerchantId());
            } else if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                qrcodeListCondition.setStoreId(loginStaffDTO.getStoreId());
            }
        } else {
            // Other platforms must name a merchant. JUnit's assertNotNull throws an AssertionError
            // with this message when the id is null.
            Assert.assertNotNull("商户Id不能为空", qrcodeListCondition.getMerchantId());
            AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(qrcodeListCondition.getMerchantId());
            // An unknown merchant gives an empty page, not an exception.
            if (null == merchant) {
                return new QrcodeListDTO(qrcodeListQueryDTOList, count);
            }
            Long agentId = merchant.getAgentId();
            Long subAgentId = merchant.getSubAgentId();
            Long creator = merchant.getCreator();

            // Here access is judged once against the merchant, and the query then runs with no
            // extra scope filter. COMPANY_ALL needs the same agent, COMPANY the same sub-agent and
            // SELF the merchant's creator.
            if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                if (!agentId.equals(loginStaffDTO.getAgentId())) {
                    return new QrcodeListDTO(qrcodeListQueryDTOList, count);
                }
            } else if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                if (!subAgentId.equals(loginStaffDTO.getSubAgentId())) {
                    return new QrcodeListDTO(qrcodeListQueryDTOList, count);
                }
            } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
                if (!creator.equals(loginStaffDTO.getStaffId())) {
                    return new QrcodeListDTO(qrcodeListQueryDTOList, count);
                }
            } else {
                // Every remaining range, SELF_ALL among them, admits the merchant's creator or the
                // creator of the merchant's sub-agent. A missing sub-agent denies access.
                if (!creator.equals(loginStaffDTO.getStaffId())) {
                    AutoAgent subAgent = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                    if (null == subAgent || !subAgent.getCreator().equals(loginStaffDTO.getStaffId())) {
                        return new QrcodeListDTO(qrcodeListQueryDTOList, count);
                    }
                }
            }
        }
        // Merchant staff use one count and select pair, and other platforms the Bcrm pair. The
        // select is skipped when the count is 0.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            count = qrcodeDalMapper.countQrcode(qrcodeListCondition);
            if (count > 0){
                qrcodeListQueryDTOList = qrcodeDalMapper.selectQrcodList(qrcodeListCondition);
            }
        } else {
            count = qrcodeDalMapper.countBcrmQrcode(qrcodeListCondition);
            if (count > 0) {
                qrcodeListQueryDTOList = qrcodeDalMapper.selectBcrmQrcodList(qrcodeListCondition);
            }
        }

        if (!CollectionUtils.isEmpty(qrcodeListQueryDTOList)) {
            // Folds the enabled and disabled counts into one flag: 1 if any enabled binding
            // exists, otherwise 2 if any disabled one does, otherwise 0. For example, enabled 0
            // and disabled 3 gives 2, and enabled 1 and disabled 3 gives 1.
            qrcodeListQueryDTOList.forEach(qrcodeListQueryDTO -> {
                if (qrcodeListQueryDTO.getEnabled() > 0) {
                    qrcodeListQueryDTO.setAudioIsBind((byte) 1);
                } else if (qrcodeListQueryDTO.getDisabled() > 0) {
                    qrcodeListQueryDTO.setAudioIsBind((byte) 2);
                } else {
                    qrcodeListQueryDTO.setAudioIsBind((byte) 0);
                }
            });
        }
        return new QrcodeListDTO(qrcodeListQueryDTOList, count);
    }

    @Override
    public QrcodeBindListDTO bindDetail(QrcodeBindListCondition qrcodeBindListCondition) {
        // The range check on the condition's id throws for a missing or out-of-scope QR code
        // before anything is counted.
        verifyQrcodeRange(qrcodeBindListCondition.getId());
        int count = qrcodeDalMapper.countQrcodeBind(qrcodeBindListCondition);
        List<QrcodeBindListQueryDTO> qrcodeBindListQueryDTO = new ArrayList<>();
        if (count > 0) {
            qrcodeBindListQueryDTO = qrcodeDalMapper.searchBindDetail(qrcodeBindListCondition);
        }
        return new QrcodeBindListDTO(qrcodeBindListQueryDTO, count);
    }

    @Override
    public String download(Long id) {
        // Returns the H5 base followed by "?code=" and the QR code's random code. A base B and
        // code abc give B?code=abc, the form that activate later parses.
        verifyQrcodeRange(id);
        AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(id);
        String code = qrcode.getCode();
        String url = jubeerHostConstant.getH5Web() + "?code=" + code;
        return url;
    }

    @Override
    public void disable(Long id) {
        verifyQrcodeRange(id);
        AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(id);
        if (null == qrcode) {
            throw new QrcodeNoExitException();
        }
        // Disabling an already-disabled code throws instead of doing nothing. The selective update
        // writes only the non-null fields of the loaded row.
        if (IsDisabledEnum.YES.value.equals(qrcode.getIsDisabled())) {
            throw new QrcodeDisableStatusException();
        }
        qrcode.setIsDisabled(IsDisabledEnum.YES.value);
        autoQrcodeMapper.updateByPrimaryKeySelective(qrcode);
    }

    @Override
    public void enable(Long id) {
        verifyQrcodeRange(id);
        AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(id);
        if (null == qrcode) {
            throw new QrcodeNoExitException();
        }
        // Mirrors disable: enabling a code that is not disabled throws the same status exception.
        if (IsDisabledEnum.NO.value.equals(qrcode.getIsDisabled())) {
            throw new QrcodeDisableStatusException();
        }
        qrcode.setIsDisabled(IsDisabledEnum.NO.value);
        autoQrcodeMapper.updateByPrimaryKeySelective(qrcode);
    }

    @Override
    public void add(QrcodeAddCommand qrcodeAddCommand) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();

        if (null == qrcodeAddCommand.getStoreId()) {
            qrcodeAddCommand.setStoreId(loginStaffDTO.getStoreId());
        }
        AutoQrcode qrcode = new AutoQrcode();
        // A random UUID string is the lookup key for the download link and for activation by code.
        String code = UUID.randomUUID().toString();
        qrcode.setCode(code);
        qrcode.setName(qrcodeAddCommand.getName());
        qrcode.setStoreId(qrcodeAddCommand.getStoreId());
        qrcode.setStaffId(qrcodeAddCommand.getStaffId());
        qrcode.setMerchantId(loginStaffDTO.getMerchantId());
        qrcode.setAmount(qrcodeAddCommand.getAmount());
        qrcode.setCreator(loginStaffDTO.getStaffId());
        qrcode.setCreateTime(new Date());
        qrcode.setUpdateTime(new Date());
        autoQrcodeMapper.insertSelective(qrcode);
    }

    @Override
    public void edit(QrcodeEditCommand qrcodeEditCommand) {
        // Ends in a full-row update, so name and amount are written exactly as given, nulls
        // included. The store is kept when the command has none.
        verifyQrcodeRange(qrcodeEditCommand.getId());
        AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(qrcodeEditCommand.getId());
        if (null == qrcode) {
            throw new QrcodeNoExitException();
        }
        qrcode.setAmount(qrcodeEditCommand.getAmount());
        if (null == qrcodeEditCommand.getStaffId()) {
            // A null staff is stored as -1 rather than leaving the old value, so an edit can clear
            // the staff assignment.
            qrcode.setStaffId(-1L);
        } else {
            qrcode.setStaffId(qrcodeEditCommand.getStaffId());
        }

        if (null != qrcodeEditCommand.getStoreId()) {
            qrcode.setStoreId(qrcodeEditCommand.getStoreId());
        }
        qrcode.setName(qrcodeEditCommand.getName());
        qrcode.setUpdateTime(new Date());
        autoQrcodeMapper.updateByPrimaryKey(qrcode);
    }

    @Override
    public void bind(QrcodeBindCommand qrcodeBindCommand) {
        verifyQrcodeRange(qrcodeBindCommand.getId());
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();

        String number = qrcodeBindCommand.getNumber();
        Matcher matcher = urlPattern.matcher(number);
        // For a scanned link, takes the text after the first "?", splits it on "&" and "=", and
        // keeps the did value. For example "x?a=1&did=ZS0123456789" gives "ZS0123456789".
        if (matcher.matches()) {
            String urlStrParamters = number.substring(number.indexOf("?") + 1);
            String[] urlParamters = urlStrParamters.split("&");
            for (String urlParamter : urlParamters) {
                String[] keyValue = urlParamter.split("=");
                String key = keyValue[0];
                String value = keyValue[1];
                if ("did".equals(key)) {
                    number = value;
                    break;
                }
            }
        }

        AutoDeviceExample deviceExample = new AutoDeviceExample();
        // The device lookup is limited to the caller's merchant, so an equal number under another
        // merchant counts as unknown.
        deviceExample.createCriteria().andNumberEqualTo(number).andMerchantIdEqualTo(loginStaffDTO.getMerchantId());
        List<AutoDevice> autoDevices = autoDeviceMapper.selectByExample(deviceExample);

        if (CollectionUtils.isEmpty(autoDevices) && StringUtils.isEmpty(qrcodeBindCommand.getModel())) {
            throw new QrcodeBindException();
        }

        AutoDevice device;
        // The new device goes into the QR code's store, under the number taken from the link.
        if (CollectionUtils.isEmpty(autoDevices)) {
            AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(qrcodeBindCommand.getId());
            DeviceAddCommand command = new DeviceAddCommand();
            command.setFactory(qrcodeBindCommand.getFactory());
            command.setModel(qrcodeBindCommand.getModel());
            command.setType(qrcodeBindCommand.getType());
            command.setStoreId(qrcode.getStoreId());
            command.setFactoryDeviceId(qrcodeBindCommand.getFactoryDeviceId());
            command.setDockMode(qrcodeBindCommand.getDockMode());
            command.setNumber(number);
            device = deviceService.add(command);
        } else {
            // A model in the command means a new device was requested, so sending one for a number
            // that already exists is rejected.
            if (!StringUtils.isEmpty(qrcodeBindCommand.getModel())) {
                throw new DeviceAddException();
            }
            // If several devices share the number, the first returned is used.
            device = autoDevices.get(0);
        }
        Long deviceId = device.getId();

        AutoDeviceHasQrcodeExample example = new AutoDeviceHasQrcodeExample();
        example.createCriteria().andDeviceIdEqualTo(deviceId).andQrcodeIdEqualTo(qrcodeBindCommand.getId());
        List<AutoDeviceHasQrcode> list = autoDeviceHasQrcodeMapper.selectByExample(example);

        // A new link starts bound and not disabled. An existing device and QR pair throws
        // QrcodeBindExistException rather than adding a duplicate row.
        if (CollectionUtils.isEmpty(list)) {
            AutoDeviceHasQrcode audioHasQrcode = new AutoDeviceHasQrcode();
            audioHasQrcode.setDeviceId(deviceId);
            audioHasQrcode.setQrcodeId(qrcodeBindCommand.getId());
            audioHasQrcode.setIsBinded(IsBindedEnum.YES.value);
            audioHasQrcode.setIsDisabled(IsDisabledEnum.NO.value);
            audioHasQrcode.setCreateTime(new Date());
            audioHasQrcode.setUpdateTime(new Date());
            autoDeviceHasQrcodeMapper.insertSelective(audioHasQrcode);
        } else {
            throw new QrcodeBindExistException();
        }

    }

    @Override
    public void untied(Long id) {
        verifyDeviceRange(id);
        qrcodeDalMapper.deteleDeviceHasQrcode(id);
    }

    @Override
    public void audioDisable(Long id) {
        // Disables one device-to-QR link, leaving the QR code itself alone. Disabling an
        // already-disabled link throws.
        AutoDeviceHasQrcode deviceHasQrcode = verifyDeviceRange(id);
        if (IsDisabledEnum.YES.value.equals(deviceHasQrcode.getIsDisabled())) {
            throw new QrcodeDisableStatusException();
        }
        deviceHasQrcode.setIsDisabled(IsDisabledEnum.YES.value);
        autoDeviceHasQrcodeMapper.updateByPrimaryKeySelective(deviceHasQrcode);
    }

    @Override
    public void audioEnable(Long id) {
        // Re-enables a link, and throws if it is not disabled.
        AutoDeviceHasQrcode deviceHasQrcode = verifyDeviceRange(id);
        if (IsDisabledEnum.NO.value.equals(deviceHasQrcode.getIsDisabled())) {
            throw new QrcodeDisableStatusException();
        }
        deviceHasQrcode.setIsDisabled(IsDisabledEnum.NO.value);
        autoDeviceHasQrcodeMapper.updateByPrimaryKeySelective(deviceHasQrcode);
    }

    @Override
    public List<String> bindingInfo(String number) {
        // A null or empty number throws. Unlike bind, the number is matched exactly and no URL is
        // parsed.
        if (StringUtils.isEmpty(number)) {
            throw new AudioNumberIsNullException();
        }
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoDeviceExample example = new AutoDeviceExample();
        example.createCriteria().andNumberEqualTo(number).andMerchantIdEqualTo(loginStaffDTO.getMerchantId());
        List<AutoDevice> autoDevices = autoDeviceMapper.selectByExample(example);
        // An unknown number within the caller's merchant gives an empty list. Otherwise the QR
        // names come from the first matching device.
        if (CollectionUtils.isEmpty(autoDevices)) {
            return new ArrayList<>();
        }
        AutoDevice device = autoDevices.get(0);

        return qrcodeDalMapper.searchQrcodeName(device.getId());
    }

    @Override
    public QrcodeInfoDTO detail(Long id) {
        // Range-checks the id before the detail query, so missing or out-of-scope codes throw.
        verifyQrcodeRange(id);
        return qrcodeDalMapper.searchQrcodeDetail(id);
    }


    @Override
    public void activate(QrcodeActivateCommand command) {
        //校验数据范围
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // Access is judged against the merchant named in the command, not the QR code's current
        // merchant. No platform check is made here.
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();

        verifyActivate(loginStaffDTO, mageViewRangeEnum, command.getMerchantId());

        if (StringUtils.isNotEmpty(command.getCode())) {
            // Takes the text after the first "?" and keeps the piece after its first "=". For
            // download's link B?code=abc this yields abc.
            String str = command.getCode();
            str = str.substring(str.indexOf("?") + 1);
            String[] strings = str.split("=");
            String code = strings[1];

            AutoQrcodeExample qrcodeExample = new AutoQrcodeExample();
            qrcodeExample.createCriteria().andCodeEqualTo(code);
            List<AutoQrcode> list = autoQrcodeMapper.selectByExample(qrcodeExample);
            if (CollectionUtils.isEmpty(list)) {
                throw new QrcodeNoExitException();
            }
            // The first code match is used. Name, store, staff, amount and merchant are
            // overwritten from the command before activation.
            AutoQrcode qrcode = list.get(0);
            qrcode.setName(command.getName());
            qrcode.setStoreId(command.getStoreId());
            qrcode.setStaffId(command.getStaffId());
            qrcode.setAmount(command.getAmount());
            qrcode.setMerchantId(command.getMerchantId());
            qrcodeActivate(qrcode);

        } else {
            // Without a code, the QR code is found by id and gets the same fields.
            AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(command.getId());
            if (null == qrcode) {
                throw new QrcodeNoExitException();
            }
            qrcode.setName(command.getName());
            qrcode.setStoreId(command.getStoreId());
            qrcode.setStaffId(command.getStaffId());
            qrcode.setAmount(command.getAmount());
            qrcode.setMerchantId(command.getMerchantId());
            qrcodeActivate(qrcode);
        }
    }


    private AutoDeviceHasQrcode verifyDeviceRange(Long id) {
        // Loads the link row. A missing row throws QrcodeIsBindException, and the row's QR code is
        // then range-checked. The row is returned so callers can update it without reading it
        // again.
        AutoDeviceHasQrcode deviceHasQrcode = autoDeviceHasQrcodeMapper.selectByPrimaryKey(id);
        if (Objects.isNull(deviceHasQrcode)) {
            throw new QrcodeIsBindException();
        }
        verifyQrcodeRange(deviceHasQrcode.getQrcodeId());
        return deviceHasQrcode;
    }

    private void verifyQrcodeRange(Long id) {
        // Returns normally when the caller may act on the QR code, and throws
        // QrcodeNoExitException for a missing id or QrcodeIllegalAccessException when it is out of
        // scope.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();

        AutoQrcode qrcode = autoQrcodeMapper.selectByPrimaryKey(id);
        if (null == qrcode) {
            throw new QrcodeNoExitException();
        }

        // For merchant staff, COMPANY_ALL needs the same merchant and COMPANY the same store.
        // Every other range needs the caller to be the creator of the QR code's store.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                if (!qrcode.getMerchantId().equals(loginStaffDTO.getMerchantId())) {
                    throw new QrcodeIllegalAccessException();
                }
            } else if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                if (!qrcode.getStoreId().equals(loginStaffDTO.getStoreId())) {
                    throw new QrcodeIllegalAccessException();
                }
            } else {
                AutoStore store = autoStoreMapper.selectByPrimaryKey(qrcode.getStoreId());
                if (!store.getCreator().equals(loginStaffDTO.getStaffId())) {
                    throw new QrcodeIllegalAccessException();
                }
            }
        } else {
            // Other platforms are judged through the QR code's merchant: COMPANY_ALL by agent,
            // COMPANY by sub-agent, SELF_ALL by merchant creator or sub-agent creator, and all
            // other ranges by merchant creator alone.
            AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(qrcode.getMerchantId());

            if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                if (!merchant.getAgentId().equals(loginStaffDTO.getAgentId())) {
                    throw new QrcodeIllegalAccessException();
                }
            } else if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                if (!merchant.getSubAgentId().equals(loginStaffDTO.getSubAgentId())) {
                    throw new QrcodeIllegalAccessException();
                }
            } else if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
                if (!merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                    AutoAgent sub = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                    if (null == sub || !sub.getCreator().equals(loginStaffDTO.getStaffId())) {
                        throw new QrcodeIllegalAccessException();
                    }
                }
            } else {
                if (!merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                    throw new QrcodeIllegalAccessException();
                }
            }
        }
    }

    /**
     * 激活二维码
     *
     * @param qrcode 待激活的二维码
     */
    private void qrcodeActivate(AutoQrcode qrcode) {
        // Activation happens once: a code already activated throws QrcodeIsActivateException. The
        // selective update also saves the fields the caller set on the row.
        if (IsActivatedEnum.YES.value.equals(qrcode.getIsActivated())) {
            throw new QrcodeIsActivateException();
        }
        //更新激活状态
        qrcode.setIsActivated(IsActivatedEnum.YES.value);
        autoQrcodeMapper.updateByPrimaryKeySelective(qrcode);
    }

    /*
     * 校验二维码激活权限
     *
     * */
    private void verifyActivate(LoginStaffDTO loginStaffDTO, MageViewRangeEnum mageViewRangeEnum, Long merchantId) {

        // COMPANY_ALL compares agents and COMPANY compares sub-agents. SELF needs the merchant's
        // creator. SELF_ALL also accepts the sub-agent's creator, and a merchant with no sub-agent
        // denies access. Any other range passes with no check.
        AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(merchantId);

        if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
            if (!loginStaffDTO.getAgentId().equals(merchant.getAgentId())) {
                throw new QrcodeIllegalAccessException();
            }
        } else if (MageViewRangeEnum.SELF_ALL.value.equals(mageViewRangeEnum.value)) {
            if (!loginStaffDTO.getStaffId().equals(merchant.getCreator())) {
                if (Objects.isNull(merchant.getSubAgentId())) {
                    throw new QrcodeIllegalAccessException();
                }
                AutoAgent agent = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                if (null == agent || !agent.getCreator().equals(loginStaffDTO.getStaffId())) {
                    throw new QrcodeIllegalAccessException();
                }
            }
        } else if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
            if (!loginStaffDTO.getSubAgentId().equals(merchant.getSubAgentId())) {
                throw new QrcodeIllegalAccessException();
            }
        } else if (MageViewRangeEnum.SELF.value.equals(mageViewRangeEnum.value)) {
            if (!loginStaffDTO.getStaffId().equals(merchant.getCreator())) {
                throw new QrcodeIllegalAccessException();
            }
        }
    }


    private Long getCompanyIdByQrcode(AutoQrcode qrcode) {
        if (-1 != qrcode.getStoreId()) {
            AutoStore autoStore = autoStoreMapper.selectByPrimaryKey(qrcode.getStoreId());
            return autoStore.getCompanyId();
        } else {
            AutoMerchant autoMerchant = autoMerchantMapper.selectByPrimaryKey(qrcode.getMerchantId());
            return autoMerchant.getCompanyId();
        }
    }

}
