/*
 * Manages merchant accounts for the logged-in staff member: listing, reading, creating, editing,
 * resetting the admin password, and disabling or enabling. Most operations read the caller's
 * identity and data view range from StaffThreadLocalUtils. The per-id operations first pass
 * through verifyRange, which throws unless the merchant lies within that range. Creating a
 * merchant inserts, in order, a company, its admin staff with a random password, the merchant row
 * linked to the company, and the staff's admin role, then asks the payment service to set the
 * merchant up and texts the credentials. The get, edit, resetPassword, disable and enable methods
 * share one Spring cache entry per merchant id.
 */
package com.brivitra.management.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.IsNeedEditPasswordEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SexEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.magellan.service.exception.MageRoleNoExitException;
import com.brivitra.management.CompanyService;
import com.brivitra.management.MerchantService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.command.MerchantAddCommand;
import com.brivitra.management.command.MerchantEditCommand;
import com.brivitra.management.command.MerchantResetPasswordCommand;
import com.brivitra.management.dal.MerchantDalMapper;
import com.brivitra.management.dal.condition.MerchantListCondition;
import com.brivitra.management.dal.dto.MerchantInfoDTO;
import com.brivitra.management.dal.dto.MerchantListQueryDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffHasRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentExample;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.management.dto.MerchantListDTO;
import com.brivitra.management.exception.MerchantIllegalAccessException;
import com.brivitra.management.exception.MerchantIsDisableStatusException;
import com.brivitra.management.exception.MerchantNoExitException;
import com.brivitra.management.exception.MerchantUsernameExitException;
import com.brivitra.management.exception.StaffNotFoundException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.exception.NotLoginException;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every cache annotation below uses this cache name with a key of the class name, a dot and the
 * merchant id, so get and the write methods read and overwrite the same entry.
 */
@CacheConfig(cacheNames = "CACHE:MERCHANT")
@Service
public class MerchantServiceImpl implements MerchantService {
    private static final Logger log = LoggerFactory.getLogger(MerchantServiceImpl.class);

    @Autowired
    private AutoMerchantMapper autoMerchantMapper;

    @Autowired
    private MerchantDalMapper merchantDalMapper;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private AutoCompanyMapper autoCompanyMapper;

    @Autowired
    private AutoStaffHasRoleMapper autoStaffHasRoleMapper;

    @Autowired
    private SmsCodeUtils smsCodeUtils;

    @Autowired
    private SmsUtils smsUtils;

    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private UnipayService unipayService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private MageRoleService mageRoleService;

    /**
     * Narrows the condition to the caller's scope before querying. The ISV id is always set. For
     * an agent the view range decides the rest: COMPANY_ALL limits to the agent, SELF_ALL to the
     * staff id alone, COMPANY to the agent's direct merchants, and SELF to the agent plus the
     * staff id. For a sub-agent, COMPANY limits to its sub-agent and SELF also to the staff id. An
     * ISV, or any other range, gets only the ISV filter.
     */
    @Override
    public MerchantListDTO list(MerchantListCondition condition) {
        LoginStaffDTO loginStaffDTO = getLoginStaffInfo();
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        Long isvId = loginStaffDTO.getIsvId();
        condition.setIsvId(isvId);
        List<MerchantListQueryDTO> merchantList = new ArrayList<>();
        if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            if (MageViewRangeEnum.COMPANY_ALL.value.equals(viewRangeEnum.value)) {
                condition.setAgentId(loginStaffDTO.getAgentId());
            } else if (MageViewRangeEnum.SELF_ALL.value.equals(viewRangeEnum.value)) {
                // SELF_ALL sets no agent filter; the staff id is handled by the separate
                // FromAgentNormal count and select queries below.
                condition.setStaffId(loginStaffDTO.getStaffId());
            } else if (MageViewRangeEnum.COMPANY.value.equals(viewRangeEnum.value)) {
                condition.setAgentId(loginStaffDTO.getAgentId());
                // A sub-agent id of -1 marks merchants created directly under the agent (see
                // convertAutoMerchant), so COMPANY here shows only those.
                condition.setSubAgentId(-1L);
            } else if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                condition.setAgentId(loginStaffDTO.getAgentId());
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            if (MageViewRangeEnum.COMPANY.value.equals(viewRangeEnum.value)) {
                condition.setSubAgentId(loginStaffDTO.getSubAgentId());
            } else if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
                condition.setSubAgentId(loginStaffDTO.getSubAgentId());
                condition.setStaffId(loginStaffDTO.getStaffId());
            }
        }

        // SELF_ALL uses its own count and select pair, so the count and the rows come from the
        // same query family. Rows are fetched only when the count is positive; otherwise an empty
        // list is returned with count 0.
        int count = 0;
        if (MageViewRangeEnum.SELF_ALL.value.equals(viewRangeEnum.value)) {
            count = merchantDalMapper.countFromAgentNormalByCondition(condition);
        } else {
            count = merchantDalMapper.countByCondition(condition);
        }
        if (count > 0) {
            if (MageViewRangeEnum.SELF_ALL.value.equals(viewRangeEnum.value)) {
                merchantList = merchantDalMapper.selectFromAgentNormalByCondition(condition);
            } else {
                merchantList = merchantDalMapper.selectByCondition(condition);
            }

            // Sets the edit and sign flags on every row: 0 for an ISV and 1 for a sub-agent. Any
            // other caller gets 1 only for rows whose sub-agent id is -1, meaning direct
            // merchants, and 0 for merchants that belong to a sub-agent.
            if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
                merchantList.forEach((merchantListQueryDTO) -> {
                    merchantListQueryDTO.setIsEdit((byte) 0);
                    merchantListQueryDTO.setIsSign((byte) 0);
                });
            } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                merchantList.forEach((merchantListQueryDTO) -> {
                    merchantListQueryDTO.setIsEdit((byte) 1);
                    merchantListQueryDTO.setIsSign((byte) 1);
                });
            } else {
                merchantList.forEach((merchantListQueryDTO) -> {
                    if (Objects.equals(-1L, merchantListQueryDTO.getSubAgentId())) {
                        merchantListQueryDTO.setIsEdit((byte) 1);
                        merchantListQueryDTO.setIsSign((byte) 1);
                    } else {
                        merchantListQueryDTO.setIsEdit((byte) 0);
                        merchantListQueryDTO.setIsSign((byte) 0);
                    }
                });
            }
        }
        return new MerchantListDTO(merchantList, count);
    }

    /**
     * A cache miss loads the row by primary key. The write methods below replace this entry with
     * the merchant they return.
     */
    @Override
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    public AutoMerchant get(Long id) {
        return autoMerchantMapper.selectByPrimaryKey(id);
    }

    @Override
    public MerchantInfoDTO detail(Long id) {
        // The scope check also throws MerchantNoExitException for an unknown id; the null check
        // below guards the separate DTO query.
        verifyRange(id);
        MerchantInfoDTO merchantInfoDTO = merchantDalMapper.selectByPrimaryKey(id);
        if (Objects.isNull(merchantInfoDTO)) {
            throw new MerchantNoExitException();
        }

        LoginStaffDTO loginStaffDTO = getLoginStaffInfo();
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        //是否可以编辑和进件
        if (SystemLevelEnum.ISV.value.equals(systemLevel)) {
            merchantInfoDTO.setIsEdit((byte)0);
            merchantInfoDTO.setIsSign((byte)0);
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(systemLevel)) {
            merchantInfoDTO.setIsEdit((byte)1);
            merchantInfoDTO.setIsSign((byte)1);
        } else if (SystemLevelEnum.AGENT.value.equals(systemLevel)) {
            // Same flag rule as list for agents. A caller whose level is none of ISV, sub-agent or
            // agent keeps the flags exactly as the query returned them.
            if (Objects.equals(-1L, merchantInfoDTO.getSubAgentId())) {
                merchantInfoDTO.setIsEdit((byte)1);
                merchantInfoDTO.setIsSign((byte)1);
            } else {
                merchantInfoDTO.setIsEdit((byte)0);
                merchantInfoDTO.setIsSign((byte)0);
            }
        }
        return merchantInfoDTO;
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failure in the role lookup,
     * the payment setup or the SMS undoes the inserted company, staff and merchant. The username
     * must be unused among non-deleted merchant-platform staff. The SMS code must match the one
     * stored under merchant:add:<contact phone>:<caller platform>.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(MerchantAddCommand command) {
        //判断用户名是否存在
        Long countByUserName = countByUserName(command.getUsername());
        if (countByUserName > 0) {
            throw new MerchantUsernameExitException();
        }
        // This key has the same shape senSmsCode builds when it is given the prefix merchant:add
        // for the same phone and platform.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        String cacheKey = "merchant:add".concat(":").concat(command.getContactPhone()).concat(":")
                .concat(String.valueOf(loginStaffDTO.getPlatform()));
        smsCodeUtils.validCode(cacheKey, command.getSmsCode());
        //商户主体信息
        AutoCompany company = convertAutoCompany(command);
        // The staff and merchant rows below read company.getId() after this insert, so the insert
        // must fill in the generated key.
        autoCompanyMapper.insertSelective(company);

        //商户主账户
        AutoStaff staff = convertAutoStaff(company.getId(), command);

        //设置密码
        SecureRandom random = new SecureRandom();
        // The initial password is one random letter followed by five random digits, for example
        // k48201. Passing 0 for both start and end lets RandomStringUtils pick from its default
        // character range, filtered to letters or digits. Only the MD5 hex digest is stored; the
        // plain value goes out in the SMS below.
        String defaultPassword = RandomStringUtils.random(1, 0, 0, true, false, null, random)
                + RandomStringUtils.random(5, 0, 0, false, true, null, random);
        staff.setPassword(DigestUtils.md5Hex(defaultPassword));
        autoStaffMapper.insertSelective(staff);

        //商户信息
        AutoMerchant merchant = convertAutoMerchant(company.getId());
        // The merchant is stored under the caller's ISV, agent and sub-agent, with the caller as
        // creator. These are the fields verifyRange checks later.
        autoMerchantMapper.insertSelective(merchant);

        //拥有最高管理权限
        saveStaffHasRole(staff.getId());

        //创建商户交易信息
        unipayService.merchantCreate(company.getId());

        //发送创建短信
        String nikeName = company.getContactName() + SexEnum.getLadiesOrGentlemen(command.getContactSex().byteValue());
        // The template receives the greeting name (contact name plus the sex-based honorific), two
        // fixed labels, the username and the plain initial password.
        smsUtils.sendSmsMessage(SmsUtils.Template.MERCHANT_CREATE_COMPANY, command.getContactPhone(), nikeName, "商户", "最高权限", command.getUsername(), defaultPassword);
        return merchant.getId();
    }

    /**
     * Updates the company and its admin staff after the access checks. Besides verifyRange,
     * COMPANY range requires the merchant's agent (for an agent caller) or sub-agent (for any
     * other caller) to equal the caller's. SELF range requires the caller to be the merchant's
     * creator. The returned merchant is the row as loaded, and that row is what gets put in the
     * cache.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    public AutoMerchant edit(MerchantEditCommand command) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum rangeEnum = StaffThreadLocalUtils.getViewRange();
        Long agentId = loginStaffDTO.getAgentId();
        Long subAagentId = loginStaffDTO.getSubAgentId();
        Long staffId = loginStaffDTO.getStaffId();
        verifyRange(command.getId());
        AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(command.getId());
        if (Objects.isNull(merchant)) {
            throw new MerchantNoExitException();
        }

        if (MageViewRangeEnum.COMPANY.value.equals(rangeEnum.value)) {
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
                if (!merchant.getAgentId().equals(agentId)) {
                    throw new MerchantIllegalAccessException();
                }
            } else {
                if (!merchant.getSubAgentId().equals(subAagentId)) {
                    throw new MerchantIllegalAccessException();
                }
            }
        } else if (MageViewRangeEnum.SELF.value.equals(rangeEnum.value)) {
            if (!merchant.getCreator().equals(staffId)) {
                throw new MerchantIllegalAccessException();
            }
        }

        // A new SMS code is required only when the submitted contact phone differs from the stored
        // one. It is checked under merchant:edit:<new phone>:<platform>, so the code must have
        // been sent to the new number.
        AutoCompany autoCompany = companyService.get(merchant.getCompanyId());
        //验证码
        if (!Objects.equals(autoCompany.getContactPhone(), command.getContactPhone())) {
            String cacheKey = "merchant:edit".concat(":").concat(command.getContactPhone()).concat(":")
                    .concat(String.valueOf(loginStaffDTO.getPlatform()));
            smsCodeUtils.validCode(cacheKey, command.getSmsCode());
        }
        //公司名称
        autoCompany.setName(command.getName());
        // The company phone and the contact phone both take the submitted contact phone, the same
        // as in convertAutoCompany.
        autoCompany.setPhone(command.getContactPhone());
        autoCompany.setContactName(command.getContacts());
        autoCompany.setContactPhone(command.getContactPhone());
        autoCompany.setContactEmail(command.getContactEmail());
        autoCompany.setContactSex(command.getContactSex());
        autoCompany.setCategory(command.getCategory());
        autoCompany.setProvince(command.getProvince());
        autoCompany.setCity(command.getCity());
        autoCompany.setDistrict(command.getDistrict());
        autoCompany.setAddress(command.getAddress());
        autoCompany.setUpdateTime(new Date());
        companyService.updateByPrimaryKeySelective(autoCompany);

        // Only the first non-deleted, enabled admin staff of the company gets the new contact
        // name, phone and sex. If there is no such staff the edit still succeeds, whereas
        // resetPassword throws in that case.
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria()
                .andIsAdminEqualTo(IsAdminEnum.YES.value)
                .andCompanyIdEqualTo(merchant.getCompanyId())
                .andIsDeletedEqualTo(IsDeletedEnum.NO.value)
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (!CollectionUtils.isEmpty(autoStaffList)) {
            AutoStaff staff = autoStaffList.get(0);
            staff.setName(command.getContacts());
            staff.setPhone(command.getContactPhone());
            staff.setSex(command.getContactSex());
            staff.setUpdateTime(new Date());
            autoStaffMapper.updateByPrimaryKeySelective(staff);
        }
        return merchant;
    }

    /**
     * Sets the password of the company's first active admin staff to the MD5 hex of the submitted
     * password and marks that account as merchant-platform. It then texts the plain password to
     * that staff's phone. Throws StaffNotFoundException if no such staff exists. The merchant row
     * itself is not changed, but it is returned and cached again.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    public AutoMerchant resetPassword(MerchantResetPasswordCommand command) {

        verifyRange(command.getId());

        AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(command.getId());
        if (Objects.isNull(merchant)) {
            throw new MerchantNoExitException();
        }
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria()
                .andIsAdminEqualTo(IsAdminEnum.YES.value)
                .andCompanyIdEqualTo(merchant.getCompanyId())
                .andIsDeletedEqualTo(IsDeletedEnum.NO.value)
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (CollectionUtils.isEmpty(autoStaffList)) {
            throw new StaffNotFoundException();
        }
        AutoStaff staff = autoStaffList.get(0);
        String password = DigestUtils.md5Hex(command.getPassword());

        staff.setPassword(password);
        staff.setPlatform(PlatformEnum.MERCHANT.value);
        staff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(staff);

        String nikeName = staff.getName() + SexEnum.getLadiesOrGentlemen(staff.getSex().byteValue());
        smsUtils.sendSmsMessage(SmsUtils.Template.MERCHANT_RESET_PASSWORD, staff.getPhone(), nikeName, staff.getUsername(), command.getPassword());
        return merchant;
    }

    /**
     * Throws MerchantIsDisableStatusException if the merchant is already disabled, so a second
     * call fails instead of rewriting the row.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    @Transactional(rollbackFor = Exception.class)
    public AutoMerchant disable(Long id) {
        verifyRange(id);
        AutoMerchant autoMerchant = autoMerchantMapper.selectByPrimaryKey(id);
        if (Objects.isNull(autoMerchant)) {
            throw new MerchantNoExitException();
        }
        if (IsDisabledEnum.YES.value.equals(autoMerchant.getIsDisabled())) {
            throw new MerchantIsDisableStatusException();
        }
        autoMerchant.setIsDisabled(IsDisabledEnum.YES.value);
        autoMerchant.setUpdateTime(new Date());
        autoMerchantMapper.updateByPrimaryKeySelective(autoMerchant);
        return autoMerchant;
    }

    /**
     * Mirrors disable with the opposite check: it throws the same exception type when the merchant
     * is already enabled.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    @Transactional(rollbackFor = Exception.class)
    public AutoMerchant enable(Long id) {
        verifyRange(id);
        AutoMerchant autoMerchant = autoMerchantMapper.selectByPrimaryKey(id);
        if (Objects.isNull(autoMerchant)) {
            throw new MerchantNoExitException();
        }
        if (IsDisabledEnum.NO.value.equals(autoMerchant.getIsDisabled())) {
            throw new MerchantIsDisableStatusException();
        }
        autoMerchant.setIsDisabled(IsDisabledEnum.NO.value);
        autoMerchant.setUpdateTime(new Date());
        autoMerchantMapper.updateByPrimaryKeySelective(autoMerchant);
        return autoMerchant;
    }

    /**
     * Throws NotLoginException when the thread has no logged-in staff. The log line runs before
     * that check, so an absent login is logged as well.
     */
    @Override
    public LoginStaffDTO getLoginStaffInfo() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        log.info("登录人信息：{}", JSON.toJSONString(loginStaffDTO));
        if (Objects.isNull(loginStaffDTO)) {
            throw new NotLoginException();
        }
        return loginStaffDTO;
    }

    /**
     * Returns the caller's data view range as stored for the thread. Callers compare its value
     * against COMPANY_ALL, SELF_ALL, COMPANY and SELF.
     */
    @Override
    public MageViewRangeEnum getViewRangeEnum() {
        MageViewRangeEnum rangeEnum = StaffThreadLocalUtils.getViewRange();
        log.info("登陆人数据范围：{}", rangeEnum);
        return rangeEnum;
    }

    /**
     * The code argument serves as the key prefix, giving code:phone:platform. For example, prefix
     * merchant:add produces exactly the key that add later validates for that phone.
     */
    @Override
    public void senSmsCode(String code, String phone) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.MERCHANT_SMS_CODE, code.concat(":").concat(phone).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())));
    }

    /**
     * 如果当前商户在登陆人的公司和下属公司里面，才有权限操作
     * @param id
     */
    private void verifyRange(Long id) {
        // Returns only when one rule below matches; otherwise it throws
        // MerchantIllegalAccessException. An ISV caller passes when the merchant carries its ISV
        // id, whatever the view range. Other callers are judged by range: COMPANY_ALL needs the
        // same agent, SELF_ALL needs the caller to have created the merchant or its sub-agent,
        // COMPANY needs the same agent or sub-agent, and SELF needs the caller as creator. No
        // other range can pass.
        LoginStaffDTO loginStaffDTO = getLoginStaffInfo();
        MageViewRangeEnum viewRangeEnum = getViewRangeEnum();
        Long isvId = loginStaffDTO.getIsvId();
        Long agentId = loginStaffDTO.getAgentId();
        Long staffId = loginStaffDTO.getStaffId();
        Long subAgentId = loginStaffDTO.getSubAgentId();
        // Because the merchant is loaded here first, every caller of verifyRange gets
        // MerchantNoExitException for an unknown id before any scope rule is tried.
        AutoMerchant merchant = autoMerchantMapper.selectByPrimaryKey(id);
        if (Objects.isNull(merchant)) {
            throw new MerchantNoExitException();
        }
        if (SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())) {
            if (isvId.equals(merchant.getIsvId())) {
                return;
            }
        } else if (MageViewRangeEnum.COMPANY_ALL.value.equals(viewRangeEnum.value)) {
            if (agentId.equals(merchant.getAgentId())) {
                return;
            }
        } else if (MageViewRangeEnum.SELF_ALL.value.equals(viewRangeEnum.value)) {
            if (staffId.equals(merchant.getCreator())) {
                return;
            }

            // Looks up the merchant's sub-agent by id, so a staff member who created that
            // sub-agent may also act on the merchants under it.
            AutoAgentExample agentExample = new AutoAgentExample();
            agentExample.createCriteria().andIdEqualTo(merchant.getSubAgentId());
            List<AutoAgent> agent = autoAgentMapper.selectByExample(agentExample);
            if (!CollectionUtils.isEmpty(agent) && staffId.equals(agent.get(0).getCreator())) {
                return;
            }
        } else if (MageViewRangeEnum.COMPANY.value.equals(viewRangeEnum.value)) {
            // as in edit: an agent's company is its agent, a sub-agent's its sub-agent
            if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())
                    ? agentId.equals(merchant.getAgentId()) : subAgentId.equals(merchant.getSubAgentId())) {
                return;
            }
        } else if (MageViewRangeEnum.SELF.value.equals(viewRangeEnum.value)) {
            if (staffId.equals(merchant.getCreator())) {
                return;
            }
        }

        throw new MerchantIllegalAccessException();
    }



    /**
     * 组装商户主体信息
     * @param command
     * @return
     */
    private AutoCompany convertAutoCompany(MerchantAddCommand command) {
        AutoCompany company = new AutoCompany();
        //公司名称
        company.setName(command.getName());
        company.setPhone(command.getContactPhone());
        company.setContactName(command.getContacts());
        company.setContactPhone(command.getContactPhone());
        company.setContactEmail(command.getContactEmail());
        company.setContactSex(command.getContactSex());
        //公司行业
        company.setCategory(command.getCategory());
        //省
        company.setProvince(command.getProvince());
        //市
        company.setCity(command.getCity());
        //区县级
        company.setDistrict(command.getDistrict());
        //公司地址
        company.setAddress(command.getAddress());
        // Merchant companies get the MERCHANT system level and a company sequence number from the
        // shared generator.
        company.setSystemLevel(SystemLevelEnum.MERCHANT.value);
        company.setSequenceNum(sequenceGenerator.getCompanySequenceNumber());
        company.setCreateTime(new Date());
        company.setUpdateTime(new Date());
        return company;
    }

    /**
     * 组装商户主账号信息
     * @param command
     * @return
     */
    private AutoStaff convertAutoStaff(Long companyId, MerchantAddCommand command) {
        AutoStaff staff = new AutoStaff();
        staff.setCompanyId(companyId);
        //姓名
        staff.setName(command.getContacts());
        staff.setPhone(command.getContactPhone());
        staff.setSex(command.getContactSex());
        //用户名
        staff.setUsername(command.getUsername());
        // Platform MERCHANT matches the filter in countByUserName, so the username check in add
        // covers accounts created here.
        staff.setPlatform(PlatformEnum.MERCHANT.value);
        //员工编号
        staff.setStaffNum(sequenceGenerator.getStaffSequenceNumber());
        //是否是管理员
        staff.setIsAdmin(IsAdminEnum.YES.value);
        //是否删除
        staff.setIsDeleted(IsDeletedEnum.NO.value);
        //是否禁用
        staff.setIsDisabled(IsDisabledEnum.NO.value);
        //是否需要修改密码
        staff.setIsNeedEditPassword(IsNeedEditPasswordEnum.YES.value);
        // Reading the login again means this throws NotLoginException when no staff is logged in,
        // with the caller recorded as creator.
        LoginStaffDTO loginStaffDTO = getLoginStaffInfo();
        //创建人
        staff.setCreator(loginStaffDTO.getStaffId());
        staff.setCreateTime(new Date());
        staff.setUpdateTime(new Date());
        return staff;
    }

    /**
     * 组装商户信息
     * @return
     */
    private AutoMerchant convertAutoMerchant(Long companyId) {
        AutoMerchant merchant = new AutoMerchant();
        LoginStaffDTO loginStaffDTO = getLoginStaffInfo();
        Long isvId = loginStaffDTO.getIsvId();
        Long agentId = loginStaffDTO.getAgentId();
        // A missing sub-agent id becomes -1. An AGENT caller always gets -1, which marks the
        // merchant as direct; list and detail read that marker when setting the edit and sign
        // flags.
        Long subAgentId = loginStaffDTO.getSubAgentId() == null ? -1L : loginStaffDTO.getSubAgentId();
        Long staffId = loginStaffDTO.getStaffId();
        merchant.setIsvId(isvId);
        merchant.setAgentId(agentId);
        Byte systemLevel = loginStaffDTO.getSystemLevel();
        if (SystemLevelEnum.AGENT.value.equals(systemLevel)) {//直属
            merchant.setSubAgentId(-1L);
        } else {
            merchant.setSubAgentId(subAgentId);
        }
        //公司ID
        merchant.setCompanyId(companyId);
        merchant.setCreator(staffId);
        merchant.setCreateTime(new Date());
        merchant.setUpdateTime(new Date());
        return merchant;
    }

    /**
     * 判断商户用户名是否存在
     * @param userName
     * @return
     */
    private Long countByUserName(String userName) {
        // Counts non-deleted merchant-platform staff with this username. Deleted accounts do not
        // block reuse of the name, but disabled ones still count.
        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria()
                .andPlatformEqualTo(PlatformEnum.MERCHANT.value)
                .andUsernameEqualTo(userName)
                .andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        return autoStaffMapper.countByExample(example);
    }

    /**
     * 商户服务方增加最高权限
     * @param staffId
     */
    private void saveStaffHasRole(Long staffId) {
        // Takes the first admin role defined for the MERCHANT level. If there is none it throws
        // MageRoleNoExitException, which rolls back the whole add transaction.
        List<MageRoleDTO> mageRoleDTOS = mageRoleService.get(SystemLevelEnum.MERCHANT.value, MageIsAdminEnum.YES);
        if (CollectionUtils.isEmpty(mageRoleDTOS)) {
            throw new MageRoleNoExitException();
        }
        AutoStaffHasRole staffHasRole = new AutoStaffHasRole();
        staffHasRole.setRoleId(mageRoleDTOS.get(0).getId());
        staffHasRole.setStaffId(staffId);
        autoStaffHasRoleMapper.insertSelective(staffHasRole);
    }

}
