/*
 * Manages staff accounts on behalf of the logged-in staff member read from StaffThreadLocalUtils:
 * creating staff with a generated password sent by SMS, editing, enabling or disabling, resetting
 * passwords, and paging through staff visible to the caller. Visibility depends on the caller's
 * platform, system level and view range; checkOperationStaffLegal reruns the searchList count
 * queries with the target id, so single-staff reads and writes reach only staff the caller could
 * list. Create and edit check an SMS code that senSmsCode stored under a key from
 * getSmsCodeValidKey, so sending and checking must use the same component code, phone and
 * platform. Methods returning AutoStaff put it in the STAFF cache under the same key that get
 * reads.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.IsNeedEditPasswordEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SexEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.management.StaffService;
import com.brivitra.management.StoreService;
import com.brivitra.management.command.StaffAddCommand;
import com.brivitra.management.command.StaffEditCommand;
import com.brivitra.management.dal.StaffDalMapper;
import com.brivitra.management.dal.condition.StaffFilterListBcrmCondition;
import com.brivitra.management.dal.condition.StaffFilterListMerchantCondition;
import com.brivitra.management.dal.condition.StaffListBcrmCondition;
import com.brivitra.management.dal.condition.StaffListMerchantCondition;
import com.brivitra.management.dal.condition.StoreListCondition;
import com.brivitra.management.dal.dto.StaffDTO;
import com.brivitra.management.dal.dto.StaffItemDTO;
import com.brivitra.management.dao.AutoQrcodeMapper;
import com.brivitra.management.dao.AutoStaffHasRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoQrcode;
import com.brivitra.management.dao.model.AutoQrcodeExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.management.dao.model.AutoStaffHasRoleExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dao.model.AutoStoreExample;
import com.brivitra.management.dto.StoreListDTO;
import com.brivitra.management.exception.StaffDisabledException;
import com.brivitra.management.exception.StaffHasRoleNotFoundException;
import com.brivitra.management.exception.StaffIllegalAccessException;
import com.brivitra.management.exception.StaffSamePlatformUsernameException;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;
import com.brivitra.util.exception.SmsException;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 员工服务
 */
@Service
@CacheConfig(cacheNames = "CACHE:STAFF")
public class StaffServiceImpl implements StaffService {

    /**
     * Declared for this class; no method shown here writes to it.
     */
    private static final Logger log = LoggerFactory.getLogger(StaffServiceImpl.class);

    // 生成初始密码用的安全随机数
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Stores and checks SMS verification codes under keys built by getSmsCodeValidKey.
     */
    @Autowired
    private SmsCodeUtils smsCodeUtils;

    /**
     * Sends the templated account-created and password-reset texts in staffSendSmsMessage.
     */
    @Autowired
    private SmsUtils smsUtils;

    /**
     * Supplies the staffNum given to each new staff row in add.
     */
    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private AutoStaffHasRoleMapper autoStaffHasRoleMapper;

    @Autowired
    private AutoStoreMapper autoStoreMapper;

    /**
     * Used only by searchBcrmStoreFilterList, to confirm that a requested store belongs to the
     * requested merchant.
     */
    @Autowired
    private StoreService storeService;

    @Autowired
    private StaffDalMapper staffDalMapper;

    /**
     * Read in info to set isHasQrcode, and written in unbundStoreStaffHasQrcode to unbind codes
     * when a staff member changes company.
     */
    @Autowired
    private AutoQrcodeMapper autoQrcodeMapper;

    /**
     * Looks up the role named in an add command; the role's name goes into the creation SMS.
     */
    @Autowired
    private MageRoleService mageRoleService;
    
    /**
     * Steps run in this order: check that the role exists, check that the username is free, check
     * the SMS code, resolve the company, insert the staff row and role link, then send the SMS.
     * Because rollbackFor is Exception, a failure in any later step, including the SMS send, rolls
     * back both inserts. Returns the generated staff id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(StaffAddCommand command) {
        // 判断角色是否存在
        MageRoleDTO mageRoleDTO = getRoleById(command.getRoleId());
        // 获取当前登录员工信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前登录用户所属系统平台
        Byte platform = loginStaffDTO.getPlatform();
        // 当前登录用户所属系统层级
        Byte staffSystemLevel = loginStaffDTO.getSystemLevel();
        // The platform is copied from the caller before the uniqueness check, so a username only
        // needs to be unique within the caller's platform.
        command.setPlatform(platform);
        // 判断用户名是否被使用
        if (this.countBySamePlatformAndUserName(command.getPlatform(), command.getUsername()) > 0) {
            // Only non-deleted staff count toward this check, so the username of a deleted staff
            // member can be given out again.
            throw new StaffSamePlatformUsernameException();
        }
        // 判断短信验证码是否正确
        smsCodeUtils.validCode(getSmsCodeValidKey("staff:add", command.getPhone(), platform), command.getSmsCode());
        // 系统层级为商家且存在门店id时，companyId设为门店所属商户id，层级为门店；否则为登录用户所属商户
        if (SystemLevelEnum.MERCHANT.value.equals(staffSystemLevel) && null != command.getStoreId()) {
            // Throws StaffIllegalAccessException when the store is missing or belongs to another
            // merchant. Otherwise the new staff member joins the store's company, which may differ
            // from the merchant caller's own company.
            AutoStore autoStore = this.getMerchantOwnStore(command.getStoreId(), loginStaffDTO);
            command.setCompanyId(autoStore.getCompanyId());
            // The level is raised to STORE only for the SMS text, where staffSendMessage blanks
            // the level name; it is not stored on the staff row.
            staffSystemLevel = SystemLevelEnum.STORE.value;
        } else {
            // Any other caller, or a merchant caller without a storeId, places the new staff
            // member in the caller's own company.
            command.setCompanyId(loginStaffDTO.getCompanyId());
        }
        // 新员工信息设置
        command.setPlatform(platform);
        // Staff created here are never admins and must change their password, because the initial
        // password goes out by SMS.
        command.setIsAdmin(IsAdminEnum.NO.value);
        command.setIsNeedEditPassword(IsNeedEditPasswordEnum.YES.value);
        // 设置员工信息
        AutoStaff autoStaff = toAutoStaff(command);
        // The plaintext password is one random ASCII letter followed by five random digits, for
        // example k40917. Only its digest is stored, and the plaintext is kept in this local
        // variable for the SMS.
        String password = RandomStringUtils.random(1, 0, 0, true, false, null, SECURE_RANDOM)
                + RandomStringUtils.random(5, 0, 0, false, true, null, SECURE_RANDOM);
        // getEncryptedPassword stores the lowercase MD5 hex digest, which is 32 characters long.
        autoStaff.setPassword(getEncryptedPassword(password));
        // 设置创建人
        autoStaff.setCreator(loginStaffDTO.getStaffId());
        // 生成员工编号
        autoStaff.setStaffNum(sequenceGenerator.getStaffSequenceNumber());
        // 添加员工
        autoStaffMapper.insertSelective(autoStaff);
        // 员工绑定角色
        AutoStaffHasRole autoStaffHasRole = new AutoStaffHasRole();
        // The role link is inserted after the staff row, because insertSelective fills
        // autoStaff.getId() that the link needs.
        autoStaffHasRole.setRoleId(command.getRoleId());
        autoStaffHasRole.setStaffId(autoStaff.getId());
        // add inserts exactly one role link; edit later reads the first link found for the staff
        // member and updates it.
        autoStaffHasRoleMapper.insertSelective(autoStaffHasRole);
        // 发送创建短信信息
        this.staffSendMessage(platform, "staff:add", autoStaff.getPhone(), autoStaff.getSex(), autoStaff.getName(),  staffSystemLevel, mageRoleDTO.getName(), autoStaff.getUsername(), password);
        // add does not write to the cache, so the first get for this id reads the database.
        return autoStaff.getId();
    }

    /**
     * The returned entity replaces the cached value for this id. The legality check runs before
     * the row is loaded, so an id outside the caller's scope throws StaffIllegalAccessException
     * and nothing is changed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    public AutoStaff edit(StaffEditCommand command) {
        // 检查要编辑的员工是否合法
        this.checkOperationStaffLegal(command.getId(), StaffThreadLocalUtils.getLoginStaffDTO());
        // 员工信息
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(command.getId());
        // 当前登录用户信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前登录用户所属商户
        Long loginStaffCompanyId = loginStaffDTO.getCompanyId();
        // 当修改手机号时，需要验证短信验证码
        if (!Objects.equals(autoStaff.getPhone(), command.getPhone())) {
            // 验证短信验证码
            smsCodeUtils.validCode(getSmsCodeValidKey("staff:edit", command.getPhone(), loginStaffDTO.getPlatform()), command.getSmsCode());
        }
        // 当登录用户所属系统层级为商家时,创建的员工所属商家可能跟其所负责门店所属商家不同
        if (SystemLevelEnum.MERCHANT.value.equals(loginStaffDTO.getSystemLevel())) {
            // Only merchant-level callers can move a staff member between companies, so only this
            // branch compares the old and new company.
            Long originalCompanyId = autoStaff.getCompanyId();
            Long editCompanyId;
            // With a storeId, the store must belong to the caller's merchant, and its company
            // becomes the new company. Without one, the staff member goes to the caller's own
            // company.
            if (null != command.getStoreId()) {
                // 根据门店id，设置所属商户
                AutoStore autoStore = this.getMerchantOwnStore(command.getStoreId(), loginStaffDTO);
                editCompanyId = autoStore.getCompanyId();
                // The command carries the resolved company into setEditToAutoStaff, which copies
                // it onto the entity.
                command.setCompanyId(editCompanyId);
            } else {
                editCompanyId = loginStaffCompanyId;
                command.setCompanyId(loginStaffCompanyId);
            }
            // 当编辑员工的所属商家与原商家不同时，将员工绑定的原商家下门店的二维码解绑
            if (!Objects.equals(originalCompanyId, editCompanyId)) {
                // Only the first store found for the old company is looked up, so QR codes are
                // unbound in that one store. If the old company has no store, nothing is unbound.
                AutoStore originalAutoStore = this.selectAutoStoreByCompanyId(originalCompanyId);
                if (null != originalAutoStore) {
                    // QR codes in that store bound to this staff member get staffId -1. For
                    // example, moving staff 7 from company 10, whose first store is 3, unbinds
                    // every code with storeId 3 and staffId 7.
                    this.unbundStoreStaffHasQrcode(autoStaff.getId(), originalAutoStore.getId());
                }
            }
        } else {
            // 登录用户非商家，不可以设置companyId，只能设置为登录用户所属companyId
            command.setCompanyId(loginStaffCompanyId);
        }
        // Only company, name, sex, phone and updateTime are copied. The username, platform and
        // admin flags of the loaded row stay as they were.
        setEditToAutoStaff(autoStaff, command);
        // A selective update writes only non-null fields, so nulls in the command leave those
        // columns in the database unchanged.
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);

        // Throws StaffHasRoleNotFoundException if the staff member has no role link. Otherwise it
        // takes the first link found.
        AutoStaffHasRole staffHasRole = this.getStaffHasRoleByStaffId(command.getId());
        staffHasRole.setRoleId(command.getRoleId());
        staffHasRole.setStaffId(command.getId());
        // The link is updated through its own primary key, which came from the selected row, so
        // the staff member keeps one link row with the new roleId.
        autoStaffHasRoleMapper.updateByPrimaryKeySelective(staffHasRole);
        // The entity returned here is what @CachePut stores for later get calls.
        return autoStaff;
    }

    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoStaff updateIsDisabled(Long id, IsDisabledEnum isDisabledEnum) {
        this.checkOperationStaffLegal(id, StaffThreadLocalUtils.getLoginStaffDTO());
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(id);
        // The enum's value is stored as given, so calling this twice with the same value just
        // rewrites the flag and refreshes updateTime.
        autoStaff.setIsDisabled(isDisabledEnum.value);
        autoStaff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        return autoStaff;
    }

    /**
     * Sets a caller-supplied plaintext password, stores its digest, and texts the plaintext to the
     * staff member's phone. A disabled staff member is refused with StaffDisabledException before
     * anything is written.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoStaff updatePassword(Long id, String password) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        this.checkOperationStaffLegal(id, loginStaffDTO);
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(id);
        if (IsDisabledEnum.YES.value.equals(autoStaff.getIsDisabled())) {
            throw new StaffDisabledException();
        }
        // Uses the same MD5 hex form as add, so either path produces a stored password of the same
        // shape.
        autoStaff.setPassword(getEncryptedPassword(password));
        autoStaff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        // info re-runs the legality check and loads the store, role name and username that the SMS
        // needs.
        StaffDTO staffInfo = this.info(autoStaff.getId());
        // 获取当前登录员工信息
        Byte platform = loginStaffDTO.getPlatform();
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        // A staff member attached to a store is texted as store level. For such staff,
        // staffSendMessage blanks the level name, although the reset template does not use the
        // level name.
        if (null != staffInfo.getStoreId()) {
            systemLevel = SystemLevelEnum.STORE.value;
        }
        // 发送重置密码短信信息
        this.staffSendMessage(platform, "staff:reset-password", autoStaff.getPhone(), autoStaff.getSex(), autoStaff.getName(), systemLevel, staffInfo.getRoleName(), staffInfo.getUsername(), password);
        // The returned entity carries the new digest and becomes the cached value for this id.
        return autoStaff;
    }

    /**
     * Results are cached by class name plus id, and edit, updateIsDisabled and updatePassword
     * overwrite that same entry. Unlike info, this method does no legality check.
     */
    @Override
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    public AutoStaff get(Long id) {
        return autoStaffMapper.selectByPrimaryKey(id);
    }

    /**
     * The legality check throws before any data is loaded, so this method returns only staff in
     * the caller's scope.
     */
    @Override
    public StaffDTO info(Long id) {
        // 检查要获取信息的员工是否合法
        this.checkOperationStaffLegal(id, StaffThreadLocalUtils.getLoginStaffDTO());
        // The DTO from staffDalMapper carries joined fields such as storeId, roleName and
        // username, which updatePassword relies on.
        StaffDTO staffDto = staffDalMapper.selectByPrimaryKey(id);
        staffDto.setIsHasQrcode(false);
        AutoQrcodeExample autoQrcodeExample = new AutoQrcodeExample();
        autoQrcodeExample.createCriteria().andStaffIdEqualTo(id);
        // The count covers QR codes in every store, so isHasQrcode is true if any code anywhere is
        // bound to this staff member.
        long count = autoQrcodeMapper.countByExample(autoQrcodeExample);
        if (count > 0) {
            staffDto.setIsHasQrcode(true);
        }
        return staffDto;
    }

    /**
     * Pages staff for BCRM callers. Only AGENT or SUB_AGENT callers with COMPANY view range get
     * results, each limited to the caller's own company.
     */
    @Override
    public PageResponse<StaffDTO> searchList(StaffListBcrmCondition condition) {
        // 当前登录员工信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前员工功能可操作范围
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // 系统层级
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        Long total;
        List<StaffDTO> staffDtos = null;
        // 设置不能为管理员
        condition.setIsAdmin(IsAdminEnum.NO.value);
        condition.setIsDeleted(IsAdminEnum.NO.value);
        if (SystemLevelEnum.AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
            condition.setCompanyId(loginStaffDTO.getCompanyId());
            // The list query runs only when the count is positive. On a zero count the response
            // holds total 0 and a null list rather than an empty one.
            total = staffDalMapper.countAtAgentCompanyByCondition(condition);
            if (total > 0) {
                staffDtos = staffDalMapper.listAtAgentCompanyByCondition(condition);
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
            condition.setCompanyId(loginStaffDTO.getCompanyId());
            total = staffDalMapper.countAtSubAgentCompanyByCondition(condition);
            if (total > 0) {
                staffDtos = staffDalMapper.listAtSubAgentCompanyByCondition(condition);
            }
        } else {
            // 若登录员工为其他层级，则设置total为0
            return new PageResponse<StaffDTO>(0L, null);
        }
        // total comes from the count query and the list from a separate query on the same
        // condition, so both must filter alike for paging to agree.
        return new PageResponse<StaffDTO>(total, staffDtos);
    }

    /**
     * Pages staff for merchant-platform callers, in three scopes: merchant with COMPANY_ALL,
     * merchant with SELF, and store-level with COMPANY.
     */
    @Override
    public PageResponse<StaffDTO> searchList(StaffListMerchantCondition condition) {
        // 当前登录员工信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前员工功能可操作范围
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // 系统层级
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        Long total;
        List<StaffDTO> staffDtos = null;
        // 设置不能为管理员
        condition.setIsAdmin(IsAdminEnum.NO.value);
        condition.setIsDeleted(IsAdminEnum.NO.value);
        if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY_ALL.equals(mageViewRangeEnum)) {
            condition.setCompanyId(loginStaffDTO.getCompanyId());
            // COMPANY_ALL scope also passes the caller's merchant id as storeMerchantId, so the
            // query can reach staff under the merchant's stores as well as its own company.
            condition.setStoreMerchantId(loginStaffDTO.getMerchantId());
            total = staffDalMapper.countAtMerchantCompanyAllByCondition(condition);
            if (total > 0) {
                staffDtos = staffDalMapper.listAtMerchantCompanyAllByCondition(condition);
            }
        } else if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                && MageViewRangeEnum.SELF.equals(mageViewRangeEnum)) {
            // SELF scope filters by storeCreator, the caller's own staff id, and does not set
            // companyId.
            condition.setStoreCreator(loginStaffDTO.getStaffId());
            total = staffDalMapper.countAtMerchantSelfByCondition(condition);
            if (total > 0) {
                staffDtos = staffDalMapper.listAtMerchantSelfByCondition(condition);
            }
        } else if (SystemLevelEnum.STORE.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
            // Store-level callers see staff in their own company.
            condition.setCompanyId(loginStaffDTO.getCompanyId());
            total = staffDalMapper.countAtStoreCompanyByCondition(condition);
            if (total > 0) {
                staffDtos = staffDalMapper.listAtStoreCompanyByCondition(condition);
            }
        } else {
            // 若登录员工为其他层级，则设置total为0
            return new PageResponse<StaffDTO>(0L, null);
        }
        // These three branches must match the merchant branch of checkOperationStaffLegal;
        // otherwise staff could appear in a list yet be refused on info or edit.
        return new PageResponse<StaffDTO>(total, staffDtos);
    }

    /**
     * Returns lightweight StaffItemDTO rows for BCRM filters. A request with storeId skips the
     * level and range checks below and goes through searchBcrmStoreFilterList instead.
     */
    @Override
    public PageResponse<StaffItemDTO> searchFilterList(StaffFilterListBcrmCondition condition) {
        // 当前登录员工信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前员工功能可操作范围
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // 系统层级
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        Long total;
        List<StaffItemDTO> staffItemDtos = null;
        if (null != condition.getStoreId()) {
            // This return happens before the view-range check, so any BCRM caller can reach the
            // store path; there, access depends on the store matching the request's merchantId.
            return this.searchBcrmStoreFilterList(condition);
        }
        if (SystemLevelEnum.AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY_ALL.equals(mageViewRangeEnum)) {
            // COMPANY_ALL for an agent filters by the caller's agent id.
            condition.setLoginAgentId(loginStaffDTO.getAgentId());
            total = staffDalMapper.countItemAtAgentCompanyAllByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtAgentCompanyAllByCondition(condition);
            }
        } else if (SystemLevelEnum.AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.SELF_ALL.equals(mageViewRangeEnum)) {
            // SELF_ALL and SELF_SUB pass the same three values (the sub-agent level, the agent id
            // and the caller's staff id) and differ only in which mapper query runs.
            condition.setSubAgentSystemLevel(SystemLevelEnum.SUB_AGENT.value);
            condition.setLoginAgentAgentId(loginStaffDTO.getAgentId());
            condition.setLoginStaffId(loginStaffDTO.getStaffId());
            total = staffDalMapper.countItemAtAgentSelfAllByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtAgentSelfAllByCondition(condition);
            }
        } else if (SystemLevelEnum.AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.SELF_SUB.equals(mageViewRangeEnum)) {
            condition.setSubAgentSystemLevel(SystemLevelEnum.SUB_AGENT.value);
            condition.setLoginAgentAgentId(loginStaffDTO.getAgentId());
            condition.setLoginStaffId(loginStaffDTO.getStaffId());
            total = staffDalMapper.countItemAtAgentSelfSubByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtAgentSelfSubByCondition(condition);
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
            // For sub-agent callers, the sub-agent id is placed in the same loginAgentId field
            // that the agent COMPANY_ALL branch uses.
            condition.setLoginAgentId(loginStaffDTO.getSubAgentId());
            total = staffDalMapper.countItemAtSubAgentCompanyByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtSubAgentCompanyByCondition(condition);
            }
        } else {
            // 若登录员工为其他层级，则设置total为0
            return new PageResponse<StaffItemDTO>(0L, null);
        }
        return new PageResponse<StaffItemDTO>(total, staffItemDtos);
    }

    /**
     * Merchant-platform item filter. Each branch overwrites the scope fields of the request from
     * the login, so the request cannot widen its own scope.
     */
    @Override
    public PageResponse<StaffItemDTO> searchFilterList(StaffFilterListMerchantCondition condition) {
        // 当前登录员工信息
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // 当前员工功能可操作范围
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        // 系统层级
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        Long total;
        List<StaffItemDTO> staffItemDtos = null;
        if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY_ALL.equals(mageViewRangeEnum)) {
            // COMPANY_ALL is limited by the caller's merchant id.
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            total = staffDalMapper.countItemAtMerchantCompanyAllByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtMerchantCompanyAllByCondition(condition);
            }
        } else if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                && MageViewRangeEnum.SELF.equals(mageViewRangeEnum)) {
            condition.setMerchantId(loginStaffDTO.getMerchantId());
            // SELF adds the caller as storeCreator, on top of the merchant id.
            condition.setStoreCreator(loginStaffDTO.getStaffId());
            total = staffDalMapper.countItemAtMerchantSelfByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtMerchantSelfByCondition(condition);
            }
        } else if (SystemLevelEnum.STORE.value.equals(systemLevel)
                && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
            // A store-level caller is pinned to its own store id, whatever storeId the request
            // sent.
            condition.setStoreId(loginStaffDTO.getStoreId());
            total = staffDalMapper.countItemAtStoreCompanyByCondition(condition);
            if (total > 0) {
                staffItemDtos = staffDalMapper.listItemAtStoreCompanyByCondition(condition);
            }
        } else {
            // 若登录员工为其他层级，则设置total为0
            return new PageResponse<StaffItemDTO>(0L, null);
        }
        return new PageResponse<StaffItemDTO>(total, staffItemDtos);
    }

    /**
     * Sends a verification code to the given phone using the template of the caller's platform.
     * The code is stored under componentCode:phone:platform, and add and edit check it with
     * "staff:add" and "staff:edit" against the phone in their commands.
     */
    @Override
    public void senSmsCode(String componentCode, String phone) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        PlatformEnum platformEnum = PlatformEnum.get(loginStaffDTO.getPlatform());
        // JUnit's Assert throws AssertionError, an Error rather than an Exception, when the
        // platform byte matches no PlatformEnum.
        Assert.assertNotNull(platformEnum);
        switch (platformEnum) {
            case BCRM:
                smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.BCRM_SMS_CODE, getSmsCodeValidKey(componentCode, phone, loginStaffDTO.getPlatform()));
                break;
            case MERCHANT:
                smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.MERCHANT_SMS_CODE, getSmsCodeValidKey(componentCode, phone, loginStaffDTO.getPlatform()));
                break;
            // A recognised platform other than BCRM or MERCHANT throws SmsException, and no code
            // is sent.
            default:
                throw new SmsException();
        }
    }

    /**
     * 如果当前操作为Bcrm门店下
     * @param condition 查询条件
     * @return 员工信息列表
     */
    private PageResponse<StaffItemDTO> searchBcrmStoreFilterList(StaffFilterListBcrmCondition condition) {
        // Copies same-named properties from the BCRM condition into a merchant condition, so the
        // store-level mapper queries can be reused.
        StaffFilterListMerchantCondition merchantCondition = new StaffFilterListMerchantCondition();
        BeanUtils.copyProperties(condition, merchantCondition);
        // 判断门店是否为商户的门店
        StoreListCondition storeListCondition = new StoreListCondition();
        // Store ownership is checked against the merchantId sent in the request condition, not one
        // taken from the login.
        storeListCondition.setMerchantId(condition.getMerchantId());
        storeListCondition.setId(condition.getStoreId());
        StoreListDTO storeListDTO = storeService.searchList(storeListCondition);
        // If no store matches both merchant and store id, the result is an empty page, and the
        // staff queries do not run.
        if (storeListDTO.getTotal().intValue() == 0) {
            return new PageResponse<StaffItemDTO>(0L, null);
        }
        // Runs the same store query that the merchant platform uses for store-level callers,
        // filtered by the copied storeId.
        Long total = staffDalMapper.countItemAtStoreCompanyByCondition(merchantCondition);
        List<StaffItemDTO> staffItemDtos = null;
        if (total > 0) {
            staffItemDtos = staffDalMapper.listItemAtStoreCompanyByCondition(merchantCondition);
        }
        return new PageResponse<StaffItemDTO>(total, staffItemDtos);
    }

    /**
     * 获取员工角色
     * @param staffId 员工id
     * @return 员工角色
     */
    private AutoStaffHasRole getStaffHasRoleByStaffId(Long staffId) {
        // Finds role links by staff id; with several links, the order of the list decides which
        // one is returned.
        AutoStaffHasRoleExample example = new AutoStaffHasRoleExample();
        example.createCriteria().andStaffIdEqualTo(staffId);
        List<AutoStaffHasRole> autoStaffHasRoles = autoStaffHasRoleMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(autoStaffHasRoles)) {
            throw new StaffHasRoleNotFoundException();
        }
        // Only the first link is returned; edit updates that link alone.
        return autoStaffHasRoles.get(0);
    }

    /**
     * 根据角色id得到角色信息
     */
    private MageRoleDTO getRoleById(Long roleId) {
        // The role comes from the role service; a null result fails the assertion with an
        // AssertionError carrying the message on the next line.
        MageRoleDTO mageRoleDTO = mageRoleService.getById(roleId);
        Assert.assertNotNull("角色id对应的角色信息不能为空", mageRoleDTO);
        return mageRoleDTO;
    }

    /**
     * 获取登录商户下的门店，门店不属于该商户时抛出异常
     */
    private AutoStore getMerchantOwnStore(Long storeId, LoginStaffDTO loginStaffDTO) {
        // A store is accepted only when it exists and its merchantId equals the caller's, compared
        // with Objects.equals.
        AutoStore autoStore = autoStoreMapper.selectByPrimaryKey(storeId);
        if (null == autoStore || !Objects.equals(autoStore.getMerchantId(), loginStaffDTO.getMerchantId())) {
            throw new StaffIllegalAccessException();
        }
        return autoStore;
    }

    /**
     * 判断平台和用户名对应的员工数量
     */
    private long countBySamePlatformAndUserName(Byte platform, String userName) {
        // Matches platform, exact username and the not-deleted flag; the count is returned as a
        // long.
        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria().andPlatformEqualTo(platform).andUsernameEqualTo(userName).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        return this.autoStaffMapper.countByExample(example);
    }

    /**
     * Maps the add command onto a new entity. A null command gives null, and add would then fail
     * at the next setter.
     */
    private static AutoStaff toAutoStaff(StaffAddCommand command) {
        if (command == null) {
            return null;
        }
        AutoStaff autoStaff = new AutoStaff();
        autoStaff.setCompanyId(command.getCompanyId());
        autoStaff.setPlatform(command.getPlatform());
        autoStaff.setIsAdmin(command.getIsAdmin());
        autoStaff.setIsNeedEditPassword(command.getIsNeedEditPassword());
        autoStaff.setName(command.getName());
        autoStaff.setSex(command.getSex());
        autoStaff.setPhone(command.getPhone());
        autoStaff.setUsername(command.getUsername());
        // New staff start out not deleted and not disabled. Create and update times share one
        // Date, so both hold the same instant.
        autoStaff.setIsDeleted(IsDeletedEnum.NO.value);
        autoStaff.setIsDisabled(IsDisabledEnum.NO.value);
        Date date = new Date();
        autoStaff.setCreateTime(date);
        autoStaff.setUpdateTime(date);
        return autoStaff;
    }

    /**
     * Copies only the editable fields onto the loaded entity. A null command leaves the entity as
     * it is.
     */
    private static void setEditToAutoStaff(AutoStaff autoStaff, StaffEditCommand command) {
        if (command == null) {
            return;
        }
        autoStaff.setCompanyId(command.getCompanyId());
        autoStaff.setName(command.getName());
        autoStaff.setSex(command.getSex());
        autoStaff.setPhone(command.getPhone());
        Date date = new Date();
        autoStaff.setUpdateTime(date);
    }

    /**
     * 返回加密后的密码
     */
    public static String getEncryptedPassword(String plaintext) {
        // Gives the unsalted MD5 of the plaintext as 32 lowercase hex characters, so equal
        // passwords give equal stored values.
        return DigestUtils.md5Hex(plaintext);
    }

    /**
     * 得到短信验证码缓存key
     */
    private static String getSmsCodeValidKey(String componentCode, String phone, Byte platform) {
        // Joins the parts with colons; for example, "staff:add", phone 555 and platform 2 give
        // "staff:add:555:2". A null platform becomes the text "null" through String.valueOf.
        return componentCode.concat(":").concat(phone).concat(":").concat(String.valueOf(platform));
    }

    /**
     * 检查目标员工是否是合法的
     */
    private void checkOperationStaffLegal(Long staffId, LoginStaffDTO loginStaffDTO) {
        // Returns normally only when the target id is counted under one of the same scopes used by
        // searchList. Every other case, including unknown platforms and unhandled level or range
        // combinations, falls through to the exception at the end.
        Byte platform = loginStaffDTO.getPlatform();
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        Long total;
        if (PlatformEnum.BCRM.value.equals(platform)) {
            StaffListBcrmCondition condition = new StaffListBcrmCondition();
            condition.setIsAdmin(IsAdminEnum.NO.value);
            condition.setIsDeleted(IsAdminEnum.NO.value);
            // Adding the target id turns the list count into an existence check: a count of 1
            // means the caller could see this staff member.
            condition.setId(staffId);
            if (SystemLevelEnum.AGENT.value.equals(systemLevel)
                    && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
                condition.setCompanyId(loginStaffDTO.getCompanyId());
                total = this.staffDalMapper.countAtAgentCompanyByCondition(condition);
                if (total > 0) {
                    return;
                }
            } else if (SystemLevelEnum.SUB_AGENT.value.equals(systemLevel)
                    && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
                condition.setCompanyId(loginStaffDTO.getCompanyId());
                total = this.staffDalMapper.countAtSubAgentCompanyByCondition(condition);
                if (total > 0) {
                    return;
                }
            }
        } else if (PlatformEnum.MERCHANT.value.equals(platform)) {
            // The merchant branch repeats the three scopes of the merchant searchList with the
            // same fields set, so both must change together.
            StaffListMerchantCondition condition = new StaffListMerchantCondition();
            condition.setIsAdmin(IsAdminEnum.NO.value);
            condition.setIsDeleted(IsAdminEnum.NO.value);
            condition.setId(staffId);
            if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                    && MageViewRangeEnum.COMPANY_ALL.equals(mageViewRangeEnum)) {
                condition.setCompanyId(loginStaffDTO.getCompanyId());
                condition.setStoreMerchantId(loginStaffDTO.getMerchantId());
                total = this.staffDalMapper.countAtMerchantCompanyAllByCondition(condition);
                if (total > 0) {
                    return;
                }
            } else if (SystemLevelEnum.MERCHANT.value.equals(systemLevel)
                    && MageViewRangeEnum.SELF.equals(mageViewRangeEnum)) {
                condition.setStoreCreator(loginStaffDTO.getStaffId());
                total = this.staffDalMapper.countAtMerchantSelfByCondition(condition);
                if (total > 0) {
                    return;
                }
            } else if (SystemLevelEnum.STORE.value.equals(systemLevel)
                    && MageViewRangeEnum.COMPANY.equals(mageViewRangeEnum)) {
                condition.setCompanyId(loginStaffDTO.getCompanyId());
                total = this.staffDalMapper.countAtStoreCompanyByCondition(condition);
                if (total > 0) {
                    return;
                }
            }
        }
        // Reached when no branch returned, whether because the count was zero or no scope matched.
        throw new StaffIllegalAccessException();
    }

    /**
     * 根据公司id查询门店
     */
    private AutoStore selectAutoStoreByCompanyId(Long companyId) {
        Assert.assertNotNull("companyId不能为空");
        // Returns the first store whose companyId matches, or null when the company has none.
        AutoStoreExample autoStoreExample = new AutoStoreExample();
        autoStoreExample.createCriteria().andCompanyIdEqualTo(companyId);
        List<AutoStore> autoStores = autoStoreMapper.selectByExample(autoStoreExample);
        if (CollectionUtils.isEmpty(autoStores)) {
            return null;
        }
        return autoStores.get(0);
    }

    /**
     * 解绑门店员工绑定的二维码
     */
    private void unbundStoreStaffHasQrcode(Long staffId, Long storeId) {
        // JUnit assertions throw AssertionError when either id is null.
        Assert.assertNotNull("staffId不能为空", staffId);
        Assert.assertNotNull("storeId不能为空", storeId);
        AutoQrcode autoQrcode = new AutoQrcode();
        // -1 marks a QR code as bound to no staff member. Only staffId and updateTime are written,
        // because the update is selective.
        autoQrcode.setStaffId(-1L);
        autoQrcode.setUpdateTime(new Date());
        AutoQrcodeExample autoQrcodeExample = new AutoQrcodeExample();
        // Only codes that are both in this store and bound to this staff member are changed; codes
        // in other stores keep their binding.
        autoQrcodeExample.createCriteria().andStoreIdEqualTo(storeId).andStaffIdEqualTo(staffId);
        this.autoQrcodeMapper.updateByExampleSelective(autoQrcode, autoQrcodeExample);
    }

    /**
     * Builds the salutation from the name plus a sex-based suffix, and resolves the level name,
     * before dispatching to the platform's template.
     */
    private void staffSendMessage(Byte platform, String anyPayComponentCode, String phoneNumber,
                                  Byte sex, String name, Byte systemLevel, String roleName, String userName, String password) {
        PlatformEnum platformEnum = PlatformEnum.get(platform);
        String callName = name + SexEnum.getLadiesOrGentlemen(sex);
        SystemLevelEnum systemLevelEnum = SystemLevelEnum.get(systemLevel);
        String systemLevelName = systemLevelEnum.name;
        // Store-level recipients get an empty level name, so the add template shows no level for
        // staff created under a store.
        if (systemLevelEnum == SystemLevelEnum.STORE) {
            systemLevelName = "";
        }
        this.staffSendSmsMessage(platformEnum, anyPayComponentCode, phoneNumber, callName, systemLevelName, roleName, userName, password);
    }

    /**
     * 员工短信发送消息
     */
    private void staffSendSmsMessage(PlatformEnum platformEnum, String anyPayComponentCode, String phoneNumber, String callName,
                                     String systemLevelName, String roleName, String userName, String password) {
        // Switching on a null PlatformEnum throws NullPointerException, so an unknown platform
        // byte fails here and no SMS is sent.
        switch (platformEnum) {
            case BCRM:
                if ("staff:add".equals(anyPayComponentCode)) {
                    // The add template takes the salutation, level name, role name, username and
                    // password, in that order.
                    smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_CREATE_COMPANY, phoneNumber, callName, systemLevelName, roleName, userName, password);
                } else if ("staff:reset-password".equals(anyPayComponentCode)) {
                    // The reset template takes only the salutation, username and password.
                    smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_RESET_PASSWORD, phoneNumber, callName, userName, password);
                } else {
                    // Component codes other than add and reset-password throw SmsException; inside
                    // add, this rolls back the new staff row.
                    throw new SmsException();
                }
                break;
            case MERCHANT:
                if ("staff:add".equals(anyPayComponentCode)) {
                    smsUtils.sendSmsMessage(SmsUtils.Template.MERCHANT_CREATE_COMPANY, phoneNumber, callName, systemLevelName, roleName, userName, password);
                } else if ("staff:reset-password".equals(anyPayComponentCode)) {
                    smsUtils.sendSmsMessage(SmsUtils.Template.MERCHANT_RESET_PASSWORD, phoneNumber, callName, userName, password);
                } else {
                    throw new SmsException();
                }
                break;
            // Platforms other than BCRM and MERCHANT have no templates and throw SmsException.
            default:
                throw new SmsException();
        }
    }
}
