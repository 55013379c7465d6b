/*
 * Manages stores for the logged-in staff member: paged listing, cached lookup, enable and disable,
 * add, edit, detail and sending SMS codes. Each store is an AutoStore row linked to an AutoCompany
 * row, which holds its name, address and contact data. Adding creates both rows and then hands the
 * company to UnipayService, while editing rewrites the company row. Access is scoped by the staff
 * and view range from StaffThreadLocalUtils: searchList narrows or empties its query, and
 * verifyRange throws StoreIllegalAccessException for by-id operations. SMS keys are built as
 * prefix:phone:platform, so the prefix given to senSmsCode must match the one add or edit
 * rebuilds.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.CompanyService;
import com.brivitra.management.StoreService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.command.StoreAddCommand;
import com.brivitra.management.command.StoreEditCommand;
import com.brivitra.management.dal.StoreDalMapper;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.dal.dto.StoreInfoDTO;
import com.brivitra.management.dal.dto.StoreListQueryDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dto.StoreListDTO;
import com.brivitra.management.exception.StoreIllegalAccessException;
import com.brivitra.management.exception.StoreIsDisableStatusException;
import com.brivitra.management.exception.StoreNoExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * All cache annotations below write to CACHE:STORE under the key "<implementing class name>.<store
 * id>", so get, disable, enable and edit read and replace the same entries.
 */
@CacheConfig(cacheNames = "CACHE:STORE")
@Service
public class StoreServiceImpl implements StoreService {

    private static final Logger log = LoggerFactory.getLogger(StoreServiceImpl.class);

    /**
     * Hand-written queries: store count, list page and the joined detail view.
     */
    @Autowired
    private StoreDalMapper storeDalMapper;
    /**
     * Merchant rows, read on non-merchant platforms to check that the merchant belongs to the
     * caller's agent, sub agent or staff.
     */
    @Autowired
    private AutoMerchantMapper merchantMapper;
    /**
     * Sub-agent rows, read when the merchant's sub agent was created by the calling staff member.
     */
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    @Autowired
    private AutoStoreMapper autoStoreMapper;
    @Autowired
    private AutoCompanyMapper autoCompanyMapper;
    @Autowired
    private SmsCodeUtils smsCodeUtils;
    /**
     * Supplies the sequence number stored on each new company row.
     */
    @Autowired
    private SequenceGenerator sequenceGenerator;
    @Autowired
    private UnipayService unipayService;
    /**
     * Reads and selectively updates the company row behind a store during edit.
     */
    @Autowired
    private CompanyService companyService;


    /**
     * A merchant-platform caller with COMPANY range sees stores of its own merchant, and with any
     * other range only those it created. Any other platform must name a merchantId, and the
     * merchant must pass the same agent or sub-agent rules as verifyRange. A caller who fails
     * these rules gets an empty list with count 0 rather than an error.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public StoreListDTO searchList(StoreListCondition storeListCondition) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        List<StoreListQueryDTO> dtoList = new ArrayList<>();
        int count = 0;
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                Long merchantId = loginStaffDTO.getMerchantId();
                storeListCondition.setMerchantId(merchantId);
            } else {
                Long staffId = loginStaffDTO.getStaffId();
                storeListCondition.setStaffId(staffId);
            }
        } else {
            // JUnit Assert throws an AssertionError carrying the given message when the condition
            // has no merchantId.
            Assert.assertNotNull("商户id不能为空", storeListCondition.getMerchantId());
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(storeListCondition.getMerchantId());
            if (merchant == null) {
                return new StoreListDTO(dtoList, count);
            }
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                // At agent level with COMPANY_ALL, the merchant must belong to the caller's agent.
                if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                    if (!merchant.getAgentId().equals(loginStaffDTO.getAgentId())) {
                        return new StoreListDTO(dtoList, count);
                    }
                } else {
                    AutoAgent sub = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                    // Passes if the staff member created the merchant, or created its sub agent.
                    // For example, staff 7 viewing a merchant created by 9 whose sub agent was
                    // created by 7 is allowed, but is refused if that sub agent row is missing.
                    if (!merchant.getCreator().equals(loginStaffDTO.getStaffId()) && (null == sub || !sub.getCreator().equals(loginStaffDTO.getStaffId()))) {
                        return new StoreListDTO(dtoList, count);
                    }
                }
            } else {
                // Below agent level, COMPANY_ALL requires the merchant's sub agent to be the
                // caller's own, and any other range requires the caller to have created the
                // merchant.
                if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                    if (!merchant.getSubAgentId().equals(loginStaffDTO.getSubAgentId())) {
                        return new StoreListDTO(dtoList, count);
                    }
                } else {
                    if (!merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                        return new StoreListDTO(dtoList, count);
                    }
                }
            }
        }
        // The count runs first, and the list query is skipped when it is 0, giving an empty list.
        count = storeDalMapper.storeCount(storeListCondition);
        if (count > 0) {
            dtoList = storeDalMapper.storeList(storeListCondition);
        }
        return new StoreListDTO(dtoList, count);
    }

    /**
     * Does no range check and returns whatever the mapper returns for the id. Repeat calls with
     * the same id are served from CACHE:STORE.
     */
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    @Override
    public AutoStore get(Long id) {
        return autoStoreMapper.selectByPrimaryKey(id);
    }

    /**
     * verifyRange throws if the store is missing or out of the caller's range. The flag is then
     * flipped and written with a selective update, and the returned store replaces the cache
     * entry.
     */
    @CachePut(key = "targetClass.getName() + '.' + #id")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public AutoStore disable(Long id) {
        verifyRange(id);
        AutoStore store = autoStoreMapper.selectByPrimaryKey(id);
        if (null == store) {
            throw new StoreNoExitException();
        }
        // Disabling an already disabled store throws rather than succeeding silently.
        if (IsDisabledEnum.YES.value.equals(store.getIsDisabled())) {
            throw new StoreIsDisableStatusException();
        }
        store.setIsDisabled(IsDisabledEnum.YES.value);
        autoStoreMapper.updateByPrimaryKeySelective(store);
        return store;
    }

    /**
     * Mirrors disable: range check, existence check, and the state must currently be disabled.
     */
    @CachePut(key = "targetClass.getName() + '.' + #id")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public AutoStore enable(Long id) {
        verifyRange(id);
        AutoStore store = autoStoreMapper.selectByPrimaryKey(id);
        if (null == store) {
            throw new StoreNoExitException();
        }
        // Enabling a store that is not disabled throws the same StoreIsDisableStatusException that
        // disable uses.
        if (IsDisabledEnum.NO.value.equals(store.getIsDisabled())) {
            throw new StoreIsDisableStatusException();
        }
        store.setId(store.getId());
        store.setIsDisabled(IsDisabledEnum.NO.value);
        autoStoreMapper.updateByPrimaryKeySelective(store);
        return store;
    }


    /**
     * The merchantId in the command is always overwritten with the caller's, so stores are only
     * added to the caller's own merchant. The SMS key is "store:add:<contactPhone>:<platform>";
     * for contact phone P on platform 2 it is "store:add:P:2". createStore runs after the code
     * check.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(StoreAddCommand storeAddCommand) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        storeAddCommand.setMerchantId(loginStaffDTO.getMerchantId());
        smsCodeUtils.validCode("store:add"
                .concat(":")
                .concat(storeAddCommand.getContactPhone())
                .concat(":")
                .concat(String.valueOf(loginStaffDTO.getPlatform())), storeAddCommand.getSmsCode());
        createStore(storeAddCommand);
    }

    /**
     * The cache key comes from the first argument's id. The range check runs before the SMS check
     * and before any read.
     */
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Override
    @Transactional(rollbackFor = Exception.class)
    public AutoStore edit(StoreEditCommand storeEditCommand) {
        verifyRange(storeEditCommand.getId());
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // The code is checked only when one is supplied, under the key
        // "store:edit:<contactPhone>:<platform>".
        if (StringUtils.isNotEmpty(storeEditCommand.getSmsCode())) {
            smsCodeUtils.validCode("store:edit"
                    .concat(":")
                    .concat(storeEditCommand.getContactPhone())
                    .concat(":")
                    .concat(String.valueOf(loginStaffDTO.getPlatform())), storeEditCommand.getSmsCode());
        }
        AutoStore autoStore = autoStoreMapper.selectByPrimaryKey(storeEditCommand.getId());
        if (autoStore == null) {
            throw new StoreNoExitException();
        }
        // Store details live on the company row, so the command's fields are copied there. The
        // contact phone fills both phone and contactPhone.
        AutoCompany company = companyService.get(autoStore.getCompanyId());
        company.setName(storeEditCommand.getName());
        company.setContactSex(storeEditCommand.getContactSex());
        company.setProvince(storeEditCommand.getProvince());
        company.setCity(storeEditCommand.getCity());
        company.setDistrict(storeEditCommand.getDistrict());
        company.setAddress(storeEditCommand.getAddress());
        company.setContactName(storeEditCommand.getContacts());
        company.setContactSex(storeEditCommand.getContactSex());
        company.setPhone(storeEditCommand.getContactPhone());
        company.setContactPhone(storeEditCommand.getContactPhone());
        company.setUpdateTime(new Date());
        companyService.updateByPrimaryKeySelective(company);
        // The store row itself only gets a new updateTime. It is still returned so CachePut
        // refreshes the cached entry.
        autoStore.setUpdateTime(new Date());
        autoStoreMapper.updateByPrimaryKeySelective(autoStore);

        return autoStore;
    }

    /**
     * This method has no cache and no transaction. The range check throws for a missing or foreign
     * store before the joined detail query runs.
     */
    @Override
    public StoreInfoDTO detail(Long id) {
        verifyRange(id);
        StoreInfoDTO storeInfoDTO = storeDalMapper.detail(id);
        if (storeInfoDTO == null) {
            throw new StoreNoExitException();
        }
        return storeInfoDTO;
    }


    /**
     * The code argument is the key prefix, not the SMS code itself. The full key is
     * "<code>:<phone>:<platform>", so add only accepts codes sent with prefix "store:add" and edit
     * only those sent with "store:edit".
     */
    @Override
    public void senSmsCode(String code, String phone) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.MERCHANT_SMS_CODE, code
                .concat(":")
                .concat(phone)
                .concat(":")
                .concat(String.valueOf(loginStaffDTO.getPlatform())));
    }


    /**
     * The company is inserted first because the store row and the Unipay call both use
     * company.getId() after the insert. Every step runs inside add's transaction, and the Unipay
     * call comes last.
     */
    private void createStore(StoreAddCommand storeAddCommand) {
        AutoCompany company = new AutoCompany();
        company.setName(storeAddCommand.getName());
        company.setProvince(storeAddCommand.getProvince());
        company.setCity(storeAddCommand.getCity());
        company.setDistrict(storeAddCommand.getDistrict());
        company.setAddress(storeAddCommand.getAddress());
        company.setContactName(storeAddCommand.getContacts());
        company.setContactSex(storeAddCommand.getContactSex());
        company.setContactPhone(storeAddCommand.getContactPhone());
        // The STORE system level marks this company row as a store rather than a merchant or
        // agent.
        company.setSystemLevel(SystemLevelEnum.STORE.value);
        company.setSequenceNum(sequenceGenerator.getCompanySequenceNumber());
        company.setCreateTime(new Date());
        company.setUpdateTime(new Date());
        autoCompanyMapper.insertSelective(company);

        AutoStore store = new AutoStore();
        store.setCompanyId(company.getId());
        store.setMerchantId(storeAddCommand.getMerchantId());
        store.setIsDisabled(IsDisabledEnum.NO.value);
        store.setIsDeleted(IsDeletedEnum.NO.value);
        store.setCreateTime(new Date());
        store.setUpdateTime(new Date());
        // The creator is recorded because verifyRange and searchList compare it with the caller's
        // staffId for non-company ranges.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        store.setCreator(loginStaffDTO.getStaffId());
        autoStoreMapper.insertSelective(store);
        unipayService.merchantCreate(company.getId());
    }

    /**
     * Applies the same rules as searchList to a single store, but throws
     * StoreIllegalAccessException where searchList returns an empty result. A missing store throws
     * StoreNoExitException first.
     */
    private void verifyRange(Long id) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        log.info("功能权限：{}", mageViewRangeEnum);
        AutoStore store = autoStoreMapper.selectByPrimaryKey(id);
        if (null == store) {
            throw new StoreNoExitException();
        }
        // For merchant-platform staff the check uses the store itself: its merchant under COMPANY
        // range, its creator otherwise.
        if (PlatformEnum.MERCHANT.value.equals(loginStaffDTO.getPlatform())) {
            if (MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)) {
                if (!store.getMerchantId().equals(loginStaffDTO.getMerchantId())) {
                    throw new StoreIllegalAccessException();
                }
            } else {
                if (!store.getCreator().equals(loginStaffDTO.getStaffId())) {
                    throw new StoreIllegalAccessException();
                }
            }
        } else {
            // Other platforms judge by the store's merchant, using the agent, sub-agent and
            // creator tests from searchList.
            AutoMerchant merchant = merchantMapper.selectByPrimaryKey(store.getMerchantId());
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                    if (!merchant.getAgentId().equals(loginStaffDTO.getAgentId())) {
                        throw new StoreIllegalAccessException();
                    }
                } else {
                    AutoAgent sub = autoAgentMapper.selectByPrimaryKey(merchant.getSubAgentId());
                    // Allowed if the caller created the merchant or created its sub agent, and
                    // refused when the sub agent row does not exist and the caller is not the
                    // merchant's creator.
                    if (!merchant.getCreator().equals(loginStaffDTO.getStaffId()) && (null == sub || !sub.getCreator().equals(loginStaffDTO.getStaffId()))) {
                        throw new StoreIllegalAccessException();
                    }
                }
            } else {
                if (MageViewRangeEnum.COMPANY_ALL.value.equals(mageViewRangeEnum.value)) {
                    if (!merchant.getSubAgentId().equals(loginStaffDTO.getSubAgentId())) {
                        throw new StoreIllegalAccessException();
                    }
                } else {
                    if (!merchant.getCreator().equals(loginStaffDTO.getStaffId())) {
                        throw new StoreIllegalAccessException();
                    }
                }
            }
        }
    }
}
