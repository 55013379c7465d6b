/*
 * Handles staff login, logout, captcha checks, forgotten-password recovery by SMS and password
 * changes. Login reads a failure counter kept per username and platform in LoginCache, and asks
 * for a captcha signature once the count reaches three. It then matches the decoded credentials
 * against a staff row and builds a LoginStaffDTO holding the role's menu tree, its privileges, its
 * per-URL view ranges and the company hierarchy ids. That DTO is cached under a fresh UUID token,
 * which is returned to the client. Recovery takes a captcha sig, then getPhone, sendSmsCode,
 * validSmsCode and resetPassword, and they share one Redis key built from username, phone and
 * platform. Calls for a logged-in user read the current staff from StaffThreadLocalUtils.
 */
package com.brivitra.security.impl;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.IsHiddenEnum;
import com.brivitra.constant.IsNeedEditPasswordEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.magellan.dal.bo.MageComponentBO;
import com.brivitra.magellan.dal.bo.MageComponentViewRangeBO;
import com.brivitra.magellan.dal.bo.MageFieldBO;
import com.brivitra.magellan.dao.model.AutoMageMenu;
import com.brivitra.magellan.service.MageMenuService;
import com.brivitra.magellan.service.MagePrivilegeService;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.management.CompanyService;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoStaffHasRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.AutoStoreMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentExample;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.management.dao.model.AutoStaffHasRoleExample;
import com.brivitra.management.dao.model.AutoStore;
import com.brivitra.management.dao.model.AutoStoreExample;
import com.brivitra.microservice.riskcontrol.data.captcha.CaptchaDataRiskControl;
import com.brivitra.microservice.riskcontrol.data.captcha.StringCaptchaDataRiskControl;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaValidDTO;
import com.brivitra.security.StaffLoginService;
import com.brivitra.security.cache.LoginCache;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.command.EditPasswordCommand;
import com.brivitra.security.command.LoginCommand;
import com.brivitra.security.command.ResetPasswordCommand;
import com.brivitra.security.command.SearchPhoneCommand;
import com.brivitra.security.command.SendSmsCodeCommand;
import com.brivitra.security.command.ValidCaptchaCodeCommand;
import com.brivitra.security.command.ValidSmsCodeCommand;
import com.brivitra.security.dto.LoginDTO;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.security.dto.MenuDTO;
import com.brivitra.security.dto.PersonalInfoDTO;
import com.brivitra.security.dto.PrivilegeDTO;
import com.brivitra.security.dto.ViewRangeDTO;
import com.brivitra.security.exception.EditPasswordException;
import com.brivitra.security.exception.NeedValidCaptchaException;
import com.brivitra.security.exception.NoPrivilegeLoginException;
import com.brivitra.security.exception.PasswordIsModifiedException;
import com.brivitra.security.exception.SamePasswordException;
import com.brivitra.security.exception.StaffLoginErrorException;
import com.brivitra.security.exception.StaffPasswordErrorNeedValidException;
import com.brivitra.security.exception.StaffPasswordException;
import com.brivitra.security.exception.ValidCaptchaErrorException;
import com.brivitra.util.AESUtils;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;
import com.brivitra.util.exception.SmsException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Holds no mutable fields of its own, so all state lives in the injected mappers, LoginCache and
 * Redis.
 */
@Service
public class StaffLoginServiceImpl implements StaffLoginService {
    private static final Logger log = LoggerFactory.getLogger(StaffLoginServiceImpl.class);

    /**
     * Failure count at which a captcha sig becomes required; login and verifyLogin both compare it
     * with >=, so the third failure already counts.
     */
    private static final int KEY_LOGIN_FAIL_TIMES = 3;
    /**
     * Splits a value into its first three word characters, a greedy middle and its last four; with
     * "$1****$3" the value 13812345678 becomes 138****5678. A value under eight word characters
     * does not match and is returned unchanged.
     */
    private static final String PHONE_REGEX = "(\\w{3})(\\w+)(\\w{4})";

    /**
     * Prefix of the Redis key for forgotten-password SMS codes; getForgetPasswordKey appends the
     * username, phone and platform to it.
     */
    private static final String KEY_FORGET_PASSWORD_CODE = "CACHE:FORGETPASSWORDCODE";

    @Autowired
    private AutoStaffMapper autoStaffMapper;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private AutoAgentMapper autoAgentMapper;
    @Autowired
    private AutoMerchantMapper autoMerchantMapper;
    @Autowired
    private AutoStoreMapper autoStoreMapper;
    @Autowired
    private AutoStaffHasRoleMapper autoStaffHasRoleMapper;
    /**
     * Keeps the login failure counters and the cached sessions keyed by token.
     */
    @Autowired
    private LoginCache loginCache;
    @Autowired
    private SmsCodeUtils smsCodeUtils;
    /**
     * Passed to each StringCaptchaDataRiskControl together with a session id, so captcha state is
     * looked up per client session.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private MageMenuService mageMenuService;
    @Autowired
    private MageRoleService mageRoleService;
    @Autowired
    private MagePrivilegeService magePrivilegeService;

    /**
     * Builds the menu tree for one terminal. It resolves the staff's single role and loads that
     * role's menus. It throws NoPrivilegeLoginException when there are none, so a staff with no
     * menu on this terminal cannot log in. The terminal must not be null, because longValue is
     * called on it.
     */
    private List<MenuDTO> getMenuList(Long staffId, Byte terminal) {
        // 1、获取员工角色id
        Long roleId = getRoleIdByStaffId(staffId);

        // 2、获取菜单
        List<AutoMageMenu> autoMenuList = mageMenuService.getMenuListByRoleIdAndTerminal(roleId, terminal.longValue());
        if (CollectionUtils.isEmpty(autoMenuList)) {
            throw new NoPrivilegeLoginException();
        }

        // 转成下级递归结构
        List<MenuDTO> menuDTOList = new ArrayList<>();
        autoMenuList.forEach(autoMenu -> {
            MenuDTO menuDTO = new MenuDTO();
            // BeanUtils copies only properties with matching names and types; the menu name
            // reaches MenuDTO as title, so it is set by hand.
            BeanUtils.copyProperties(autoMenu, menuDTO);
            menuDTO.setTitle(autoMenu.getName());
            menuDTOList.add(menuDTO);
        });
        // Roots are menus whose pId is 0 or null. If the list is non-empty but no menu has such a
        // parent, the result is null rather than an empty list.
        return getTreeList(0L, menuDTOList);
    }

    /**
     * 获取列表树结构数据
     */
    private List<MenuDTO> getTreeList(Long topId, List<MenuDTO> menuDTOList) {
        // Collects the direct children of topId, then recurses into each of them. With menus 1
        // (pId null), 2 (pId 1) and 3 (pId 1), topId 0 yields [1], menu 1 gets subs [2, 3], and 2
        // and 3 get subs null. Each level rescans the whole list. Ids and parent ids must form a
        // tree, because a cycle would recurse without end.
        List<MenuDTO> resultList = new ArrayList<>();
        for (MenuDTO menuDTO : menuDTOList) {
            Long parentId = menuDTO.getPId();
            // A null parent id counts as 0, so such menus sit at the root; equals compares the
            // boxed Long values by value.
            if (!topId.equals(parentId == null ? Long.valueOf(0L) : parentId)) {
                continue;
            }
            resultList.add(menuDTO);
        }

        for (MenuDTO menuDTO : resultList) {
            menuDTO.setSubs(getTreeList(menuDTO.getId(), menuDTOList));
        }

        // An empty level becomes null, so leaf menus carry subs = null rather than an empty list.
        if (resultList.size() == 0) {
            return null;
        }
        return resultList;
    }

    /**
     * Lists the role's components first, then its visible fields, each tagged with type
     * "component" or "field". Null or empty results from the privilege service simply add nothing.
     * A staff with no role causes NoPrivilegeLoginException in getRoleIdByStaffId.
     */
    private List<PrivilegeDTO> getPrivilegeList(Long staffId) {
        List<PrivilegeDTO> privilegeDTOList = new ArrayList<>();
        // 1、获取员工角色id
        Long roleId = getRoleIdByStaffId(staffId);

        // 2、获取组件
        List<MageComponentBO> componentDTOList = magePrivilegeService.getComponentListByRoleId(roleId);
        if (!(componentDTOList == null || componentDTOList.isEmpty())) {
            componentDTOList.forEach(componentDTO -> {
                PrivilegeDTO privilegeDTO = new PrivilegeDTO();
                BeanUtils.copyProperties(componentDTO, privilegeDTO);
                privilegeDTO.setType("component");
                privilegeDTOList.add(privilegeDTO);
            });
        }

        // 3、获取字段
        List<MageFieldBO> fieldBOList = magePrivilegeService.getFieldListByRoleId(roleId);
        if (!(fieldBOList == null || fieldBOList.isEmpty())) {
            // Only fields whose isHidden equals IsHiddenEnum.NO are kept, so a field with a null
            // isHidden is left out too.
            fieldBOList.forEach(fieldDTO -> {
                // 剔除隐藏字段
                if (IsHiddenEnum.NO.value.equals(fieldDTO.getIsHidden())) {
                    PrivilegeDTO privilege = new PrivilegeDTO();
                    BeanUtils.copyProperties(fieldDTO, privilege);
                    // A field code is qualified by its component, so component "order" with field
                    // "amount" gives "order:amount".
                    privilege.setCode(fieldDTO.getComponentCode() + ":" + fieldDTO.getCode());
                    privilege.setType("field");
                    privilegeDTOList.add(privilege);
                }
            });
        }

        return privilegeDTOList;
    }

    /**
     * Groups the role's view-range levels by interface URL and joins each group with colons. For
     * example, URL /a with levels 0, 1 and 2 gives "0:1:2". The linked map and set keep the order
     * the service returned the rows in.
     */
    private Map<String, String> getInterfaceInComponentHasViewRange(Long staffId) {
        Map<String, Set<ViewRangeDTO>> map = new LinkedHashMap<>();
        // 1、获取员工角色id
        Long roleId = getRoleIdByStaffId(staffId);

        // 2、获取组件对应的查看范围
        List<MageComponentViewRangeBO> componentViewRangeBOList = magePrivilegeService.getInterfaceInComponentHasViewRangeListByRoleId(roleId);
        if (!(componentViewRangeBOList == null || componentViewRangeBOList.isEmpty())) {
            componentViewRangeBOList.forEach(componentViewRangeDTO -> {
                String key = componentViewRangeDTO.getUrl();
                Set<ViewRangeDTO> viewRangeDTOSet = map.get(key);
                // The first row for a URL starts a new set; put then stores the set back each
                // time, which is harmless for a set already present.
                if (viewRangeDTOSet == null || viewRangeDTOSet.isEmpty()) {
                    viewRangeDTOSet = new LinkedHashSet<>();
                }
                ViewRangeDTO viewRangeDTO = new ViewRangeDTO();
                BeanUtils.copyProperties(componentViewRangeDTO, viewRangeDTO);
                viewRangeDTOSet.add(viewRangeDTO);
                map.put(key, viewRangeDTOSet);
            });
        }
        // 将map拼接成map<string,string> 格式：0:1:2
        Map<String, String> companyHasViewRange = new LinkedHashMap<>();
        if (!(map.size() == 0)) {
            map.forEach((key, value) -> {
                StringBuilder sb = new StringBuilder("");
                for (ViewRangeDTO viewRangeDTO : value) {
                    sb.append(viewRangeDTO.getViewRangeLevel()).append(":");
                }
                // Drops the trailing colon left by the append loop, turning "0:1:2:" into "0:1:2".
                if (!sb.toString().equals("")) {
                    sb.deleteCharAt(sb.toString().length() - 1);
                }
                companyHasViewRange.put(key, sb.toString());
            });
        }

        return companyHasViewRange;
    }

    /**
     * 登录
     */
    @Override
    public LoginDTO login(LoginCommand loginCommand) {
        // The counter is keyed by the username exactly as sent, still encoded, plus the platform.
        // From the third failure on, every terminal except MERCHANT_DRAGONFLY must bring a sig
        // that validates for this session id. A missing or invalid sig throws
        // NeedValidCaptchaException before the credentials are checked. Below the threshold the
        // sig is ignored.
        int failTimes = loginCache.getLoginFailTimes(loginCommand.getUsername(), loginCommand.getPlatform());
        if (failTimes >= KEY_LOGIN_FAIL_TIMES && !Objects.equals(TerminalEnum.MERCHANT_DRAGONFLY.value, loginCommand.getTerminal())) {
            String sig = loginCommand.getSig();
            if (StringUtils.isBlank(sig)) {
                throw new NeedValidCaptchaException();
            }
            CaptchaDataRiskControl dataRiskControl = new StringCaptchaDataRiskControl(stringRedisTemplate, loginCommand.getSessionId());
            boolean validate = dataRiskControl.validSig(loginCommand.getSig());
            if (validate) {
                return verifyLogin(loginCommand);
            } else {
                throw new NeedValidCaptchaException();
            }
        } else {
            return verifyLogin(loginCommand);
        }
    }

    private LoginDTO verifyLogin(LoginCommand loginCommand) {
        String username;
        String password;
        // "AES" selects decryption with a fixed key; any other value, including null, means
        // Base64. Invalid Base64 makes the decoder throw IllegalArgumentException, and new String
        // uses the platform default charset.
        if ("AES".equals(loginCommand.getEncryptionType())) {
            username = AESUtils.decrypt(loginCommand.getUsername(), "YOUR_AES_KEY_16B");
            password = AESUtils.decrypt(loginCommand.getPassword(), "YOUR_AES_KEY_16B");
        } else {
            username = new String(Base64.getDecoder().decode(loginCommand.getUsername()));
            password = new String(Base64.getDecoder().decode(loginCommand.getPassword()));
        }
        // The Base64 branch always yields non-null strings, so this check can only catch a null
        // from the AES branch.
        if (username == null || password == null) {
            throw new StaffPasswordException();
        }

        AutoStaffExample autoStaffExample = new AutoStaffExample();
        // The stored password is compared as an MD5 hex digest, and only non-deleted rows of the
        // same platform match. A disabled account is checked later, so it gets a different error.
        autoStaffExample.createCriteria().andUsernameEqualTo(username).andPlatformEqualTo(loginCommand.getPlatform())
                .andPasswordEqualTo(DigestUtils.md5Hex(password)).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (autoStaffList == null || autoStaffList.isEmpty()) {
            // setLoginFailTimes returns the new count. Failures 1 and 2 throw
            // StaffPasswordException, and failure 3 and later throw
            // StaffPasswordErrorNeedValidException, which tells the client that the next attempt
            // needs a sig.
            int failTimes = loginCache.setLoginFailTimes(loginCommand.getUsername(), loginCommand.getPlatform());
            if (failTimes >= KEY_LOGIN_FAIL_TIMES) {
                // 登录失败三次及以上 必须传sig
                throw new StaffPasswordErrorNeedValidException();
            }
            throw new StaffPasswordException();
        }
        AutoStaff autoStaff = autoStaffList.get(0);
        if (autoStaff == null) {
            int failTimes = loginCache.setLoginFailTimes(loginCommand.getUsername(), loginCommand.getPlatform());
            if (failTimes == KEY_LOGIN_FAIL_TIMES) {
                throw new NeedValidCaptchaException();
            } else if (failTimes > KEY_LOGIN_FAIL_TIMES) {
                throw new StaffPasswordErrorNeedValidException();
            }

            throw new StaffPasswordException();
        }

        // A disabled staff is refused only after the password matched, and the failure counter is
        // not raised in that case.
        if (autoStaff.getIsDisabled().equals(IsDisabledEnum.YES.value)) {
            throw new StaffLoginErrorException();
        }
        // The random token is both the LoginCache key of the session and the value handed back to
        // the client.
        String token = UUID.randomUUID().toString();

        LoginStaffDTO loginStaffDTO = new LoginStaffDTO();
        loginStaffDTO.setToken(token);
        loginStaffDTO.setLoginTerminalSequenceNum(loginCommand.getLoginTerminalSequenceNum());
        loginStaffDTO.setLoginTerminalName(loginCommand.getLoginTerminalName());
        loginStaffDTO.setTerminal(loginCommand.getTerminal());
        loginStaffDTO.setStaffId(autoStaff.getId());
        loginStaffDTO.setCompanyId(autoStaff.getCompanyId());
        loginStaffDTO.setIsAdmin(autoStaff.getIsAdmin());
        loginStaffDTO.setPlatform(autoStaff.getPlatform());

        // Menus, privileges and view ranges each look up the role again. NoPrivilegeLoginException
        // thrown here aborts the login before anything is cached and before the failure counter is
        // cleared.
        List<MenuDTO> menuList = getMenuList(autoStaff.getId(), loginCommand.getTerminal());
        loginStaffDTO.setMenuDTOList(menuList);
        List<PrivilegeDTO> privilegeDTOList = getPrivilegeList(autoStaff.getId());
        loginStaffDTO.setPrivilegeList(privilegeDTOList);

        Map<String, String> componentHasViewRangeMap = getInterfaceInComponentHasViewRange(autoStaff.getId());
        loginStaffDTO.setComponentHasViewRangeMap(componentHasViewRangeMap);

        // 查询员工所在公司的体系 isv 代理商 商户
        AutoCompany autoCompany = companyService.get(autoStaff.getCompanyId());
        // 公司不存在时体系为-1
        if (autoCompany == null) {
            // With no company row, only staff, company and platform ids are set; the hierarchy ids
            // stay null.
            loginStaffDTO.setSystemLevel((byte) -1);
        } else {
            loginStaffDTO.setSystemLevel(autoCompany.getSystemLevel());

            SystemLevelEnum systemLevelEnum = SystemLevelEnum.get(autoCompany.getSystemLevel());
            if (systemLevelEnum != null) {
                // isv + agent + subAgent
                if (systemLevelEnum.equals(SystemLevelEnum.ISV) || systemLevelEnum.equals(SystemLevelEnum.AGENT) || systemLevelEnum.equals(SystemLevelEnum.SUB_AGENT)) {
                    // ISV, AGENT and SUB_AGENT companies each own an agent row, which must be
                    // enabled, not deleted and AUDIT_SUCCESS. An ISV gets only isvId. An agent
                    // also gets its own id as agentId. A sub-agent takes agentId from the row's
                    // parent agentId and its own id as subAgentId.
                    AutoAgent autoAgent = getAgentByCompanyId(autoCompany.getId());
                    Assert.assertNotNull("数据异常", autoAgent);

                    switch (systemLevelEnum) {
                        case ISV:
                            loginStaffDTO.setIsvId(autoAgent.getIsvId());
                            break;
                        case AGENT:
                            loginStaffDTO.setIsvId(autoAgent.getIsvId());
                            loginStaffDTO.setAgentId(autoAgent.getId());
                            break;
                        case SUB_AGENT:
                            loginStaffDTO.setIsvId(autoAgent.getIsvId());
                            loginStaffDTO.setAgentId(autoAgent.getAgentId());
                            loginStaffDTO.setSubAgentId(autoAgent.getId());
                            break;
                        default:
                            break;
                    }
                } else if (systemLevelEnum.equals(SystemLevelEnum.MERCHANT) || systemLevelEnum.equals(SystemLevelEnum.STORE)) {
                    // merchant + store
                    switch (systemLevelEnum) {
                        case MERCHANT:
                            // A merchant row must be enabled and not deleted, and its isv, agent
                            // and sub-agent ids are copied into the session.
                            AutoMerchant autoMerchant = getMerchantByCompanyId(autoCompany.getId());
                            Assert.assertNotNull("数据异常", autoMerchant);
                            loginStaffDTO.setIsvId(autoMerchant.getIsvId());
                            loginStaffDTO.setAgentId(autoMerchant.getAgentId());
                            loginStaffDTO.setSubAgentId(autoMerchant.getSubAgentId());
                            loginStaffDTO.setMerchantId(autoMerchant.getId());
                            break;
                        case STORE:
                            // getStoreByCompanyId already checked that the store and its merchant
                            // are active. The merchant is read again here only to fill the isv,
                            // agent, sub-agent and merchant ids.
                            AutoStore autoStore = getStoreByCompanyId(autoCompany.getId());
                            Assert.assertNotNull("数据异常", autoStore);
                            AutoMerchant storeMerchant = autoMerchantMapper.selectByPrimaryKey(autoStore.getMerchantId());
                            loginStaffDTO.setIsvId(storeMerchant.getIsvId());
                            loginStaffDTO.setAgentId(storeMerchant.getAgentId());
                            loginStaffDTO.setSubAgentId(storeMerchant.getSubAgentId());
                            loginStaffDTO.setMerchantId(storeMerchant.getId());
                            loginStaffDTO.setStoreId(autoStore.getId());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // The session is cached only after every lookup above has succeeded, and the failure
        // counter is cleared only then. isNeedEditPassword is returned so the client can go on to
        // loginResetPassword or loginSkipResetPassword.
        loginStaffDTO.setLoginTime(new Date());
        loginCache.setLoginInfo(loginStaffDTO);
        loginCache.deleteLoginFailTimes(loginCommand.getUsername(), loginCommand.getPlatform());
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setToken(token);
        loginDTO.setIsNeedEditPassword(autoStaff.getIsNeedEditPassword());
        return loginDTO;
    }

    /**
     * Takes the first agent row for the company. No rows gives BaseException; a disabled, deleted
     * or not-yet-approved row gives StaffLoginErrorException. JUnit's Assert.assertNotNull throws
     * AssertionError, an Error rather than an Exception, on null.
     */
    private AutoAgent getAgentByCompanyId(Long companyId) {
        AutoAgentExample autoAgentExample = new AutoAgentExample();
        autoAgentExample.createCriteria().andCompanyIdEqualTo(companyId);
        List<AutoAgent> autoAgentList = autoAgentMapper.selectByExample(autoAgentExample);
        Assert.assertNotNull("数据异常", autoAgentList);
        if (autoAgentList.isEmpty()) {
            throw new BaseException("数据异常");
        }
        AutoAgent autoAgent = autoAgentList.get(0);
        Assert.assertNotNull("数据异常", autoAgent);
        if (!(IsDisabledEnum.YES.value.equals(autoAgent.getIsDisabled()) || IsDeletedEnum.YES.value.equals(autoAgent.getIsDeleted()))
                && StatusEnum.AUDIT_SUCCESS.value.equals(autoAgent.getStatus())) {
            return autoAgent;
        }

        throw new StaffLoginErrorException();
    }

    /**
     * Same lookup as for agents, but a merchant needs only to be enabled and not deleted; its
     * audit status is not checked.
     */
    private AutoMerchant getMerchantByCompanyId(Long companyId) {
        AutoMerchantExample autoMerchantExample = new AutoMerchantExample();
        autoMerchantExample.createCriteria().andCompanyIdEqualTo(companyId);
        List<AutoMerchant> autoMerchantList = autoMerchantMapper.selectByExample(autoMerchantExample);
        if (autoMerchantList == null || autoMerchantList.isEmpty()) {
            throw new BaseException("数据异常");
        }
        AutoMerchant autoMerchant = autoMerchantList.get(0);
        Assert.assertNotNull("数据异常", autoMerchant);
        if (!(IsDisabledEnum.YES.value.equals(autoMerchant.getIsDisabled()) || IsDeletedEnum.YES.value.equals(autoMerchant.getIsDeleted()))) {
            return autoMerchant;
        }

        throw new StaffLoginErrorException();
    }

    /**
     * A store is usable only if both the store and the merchant named by its merchantId are
     * enabled and not deleted. Either one failing gives StaffLoginErrorException.
     */
    private AutoStore getStoreByCompanyId(Long companyId) {
        AutoStoreExample autoStoreExample = new AutoStoreExample();
        autoStoreExample.createCriteria().andCompanyIdEqualTo(companyId);
        List<AutoStore> autoStoreList = autoStoreMapper.selectByExample(autoStoreExample);
        if (autoStoreList == null || autoStoreList.isEmpty()) {
            throw new BaseException("数据异常");
        }
        AutoStore autoStore = autoStoreList.get(0);
        Assert.assertNotNull("数据异常", autoStore);
        if (!(IsDisabledEnum.YES.value.equals(autoStore.getIsDisabled()) || IsDeletedEnum.YES.value.equals(autoStore.getIsDeleted()))) {
            AutoMerchant autoMerchant = autoMerchantMapper.selectByPrimaryKey(autoStore.getMerchantId());
            Assert.assertNotNull("数据异常", autoMerchant);
            if (!(IsDisabledEnum.YES.value.equals(autoMerchant.getIsDisabled()) || IsDeletedEnum.YES.value.equals(autoMerchant.getIsDeleted()))) {
                return autoStore;
            }
            throw new StaffLoginErrorException();
        }

        throw new StaffLoginErrorException();
    }

    /**
     * Removes the cached session when the current thread carries one, and clears the login
     * terminal record in every case, even with no session.
     */
    @Override
    public void logout() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        if (loginStaffDTO != null) {
            String token = loginStaffDTO.getToken();
            loginCache.deleteLoginInfo(token);
        }
        loginCache.cleanLoginTerminal();
    }

    /**
     * Creates a captcha image whose state is kept in Redis under the given session id;
     * validCaptchaCode must later be called with the same id.
     */
    @Override
    public CaptchaImageDTO captcha(String sessionId) {
        CaptchaDataRiskControl dataRiskControl = new StringCaptchaDataRiskControl(stringRedisTemplate, sessionId);
        CaptchaImageDTO captchaImage = dataRiskControl.getCaptchaImage();
        return captchaImage;
    }

    /**
     * Checks the captcha token and code for the session and returns the resulting sig. login and
     * getPhone accept that sig only when they are given the same session id.
     */
    @Override
    public String validCaptchaCode(ValidCaptchaCodeCommand validCaptchaCodeCommand) {
        CaptchaDataRiskControl dataRiskControl = new StringCaptchaDataRiskControl(stringRedisTemplate, validCaptchaCodeCommand.getSessionId());
        CaptchaValidDTO validDTO = dataRiskControl.valid(validCaptchaCodeCommand.getToken(), validCaptchaCodeCommand.getCode());
        //验证成功
        if (validDTO.isValidSuccess()) {
            //返回sig
            return validDTO.getSig();
        } else {
            //验证失败
            throw new ValidCaptchaErrorException();
        }
    }

    /**
     * The first recovery step. It needs a valid captcha sig and an enabled, non-deleted staff
     * account. The company must exist and have a known system level, or an AssertionError is
     * thrown. The agent, merchant or store that owns the company must also be active. It returns
     * the masked phone, or null when the staff has no phone.
     */
    @Override
    public String getPhone(SearchPhoneCommand searchPhoneCommand) {
        CaptchaDataRiskControl dataRiskControl = new StringCaptchaDataRiskControl(stringRedisTemplate, searchPhoneCommand.getSessionId());
        boolean validate = dataRiskControl.validSig(searchPhoneCommand.getSig());
        if (!validate) {
            throw new ValidCaptchaErrorException();
        }
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andUsernameEqualTo(searchPhoneCommand.getUsername()).andPlatformEqualTo(searchPhoneCommand.getPlatform())
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (autoStaffList == null || autoStaffList.isEmpty()) {
            throw new StaffLoginErrorException();
        }

        AutoStaff autoStaff = autoStaffList.get(0);
        AutoCompany autoCompany = companyService.get(autoStaff.getCompanyId());
        Assert.assertNotNull("主体null...", autoCompany);
        SystemLevelEnum systemLevelEnum = SystemLevelEnum.get(autoCompany.getSystemLevel());
        Assert.assertNotNull(systemLevelEnum);

        if (SystemLevelEnum.ISV.equals(systemLevelEnum) || SystemLevelEnum.AGENT.equals(systemLevelEnum) || SystemLevelEnum.SUB_AGENT.equals(systemLevelEnum)) {
            // The returned row is ignored; each call is made only for the exception it throws when
            // the owner is inactive or missing.
            getAgentByCompanyId(autoStaff.getCompanyId());
        } else if (SystemLevelEnum.MERCHANT.equals(systemLevelEnum)) {
            getMerchantByCompanyId(autoStaff.getCompanyId());
        } else if (SystemLevelEnum.STORE.equals(systemLevelEnum)) {
            getStoreByCompanyId(autoStaff.getCompanyId());
        } else {
            throw new StaffLoginErrorException();
        }
        return StringUtils.isNotBlank(autoStaff.getPhone()) ? autoStaff.getPhone().replaceAll(PHONE_REGEX, "$1****$3") : null;
    }

    @Override
    public void sendSmsCode(SendSmsCodeCommand sendSmsCodeCommand) {
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andUsernameEqualTo(sendSmsCodeCommand.getUsername()).andPlatformEqualTo(sendSmsCodeCommand.getPlatform())
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (autoStaffList == null || autoStaffList.isEmpty()) {
            throw new StaffLoginErrorException();
        }
        AutoStaff autoStaff = autoStaffList.get(0);

        PlatformEnum platformEnum = PlatformEnum.get(autoStaff.getPlatform());
        Assert.assertNotNull(platformEnum);
        // The SMS template depends on the platform: BCRM or MERCHANT. Any other platform throws
        // SmsException and sends nothing. The code is keyed by getForgetPasswordKey, so the later
        // steps must find the same staff row.
        switch (platformEnum) {
            case BCRM:
                smsCodeUtils.sendSmsCode(autoStaff.getPhone(), SmsUtils.Template.BCRM_SMS_CODE, getForgetPasswordKey(autoStaff));
                break;
            case MERCHANT:
                smsCodeUtils.sendSmsCode(autoStaff.getPhone(), SmsUtils.Template.MERCHANT_SMS_CODE, getForgetPasswordKey(autoStaff));
                break;
            default:
                throw new SmsException();
        }
    }

    @Override
    public String validSmsCode(ValidSmsCodeCommand validSmsCodeCommand) {
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andUsernameEqualTo(validSmsCodeCommand.getUsername()).andPlatformEqualTo(validSmsCodeCommand.getPlatform())
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (autoStaffList == null || autoStaffList.isEmpty()) {
            throw new StaffLoginErrorException();
        }
        AutoStaff autoStaff = autoStaffList.get(0);

        // Looks up the same key that sendSmsCode used. That key includes the phone, so a code sent
        // before the staff's phone changed is looked up under a different key.
        return smsCodeUtils.validCode(getForgetPasswordKey(autoStaff), validSmsCodeCommand.getSmsCode());
    }

    @Override
    public void resetPassword(ResetPasswordCommand resetPasswordCommand) {
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andUsernameEqualTo(resetPasswordCommand.getUsername()).andPlatformEqualTo(resetPasswordCommand.getPlatform())
                .andIsDisabledEqualTo(IsDisabledEnum.NO.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoStaff> autoStaffList = autoStaffMapper.selectByExample(autoStaffExample);
        if (autoStaffList == null || autoStaffList.isEmpty()) {
            throw new StaffLoginErrorException();
        }
        AutoStaff autoStaff = autoStaffList.get(0);
        // SmsCodeUtils checks the sig and SMS code against the recovery key before anything is
        // written; if it throws, the password stays unchanged. updateByPrimaryKeySelective writes
        // only the non-null fields of the row.
        smsCodeUtils.validSig(getForgetPasswordKey(autoStaff), resetPasswordCommand.getSig(), resetPasswordCommand.getSmsCode());
        autoStaff.setPassword(DigestUtils.md5Hex(resetPasswordCommand.getPassword()));
        autoStaff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
    }

    @Override
    public void editPassword(EditPasswordCommand editPasswordCommand) {
        // Rejects a new password equal to the old one by plain string comparison before any
        // database access.
        if (editPasswordCommand.getOldPassword().equals(editPasswordCommand.getNewPassword())) {
            throw new SamePasswordException();
        }

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(loginStaffDTO.getStaffId());
        if (autoStaff != null) {
            // The old password must match the stored MD5 digest. If no staff row exists for the
            // session's staff id, the method does nothing and raises no error.
            if (!DigestUtils.md5Hex(editPasswordCommand.getOldPassword()).equals(autoStaff.getPassword())) {
                throw new EditPasswordException();
            }
            autoStaff.setPassword(DigestUtils.md5Hex(editPasswordCommand.getNewPassword()));
            autoStaff.setUpdateTime(new Date());
            autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        }
    }

    @Override
    public PersonalInfoDTO personalInfo() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(loginStaffDTO.getStaffId());
        AutoCompany autoCompany = companyService.get(loginStaffDTO.getCompanyId());
        PersonalInfoDTO personalInfoDTO = new PersonalInfoDTO();
        if (autoStaff != null) {
            personalInfoDTO.setStaffName(autoStaff.getName());
            personalInfoDTO.setStaffSex(autoStaff.getSex());
            personalInfoDTO.setUsername(autoStaff.getUsername());
        }
        if (autoCompany != null) {
            personalInfoDTO.setSequenceNum(autoCompany.getSequenceNum());
            personalInfoDTO.setCompanyName(autoCompany.getName());
            personalInfoDTO.setBusinessCategory(autoCompany.getCategory());
            personalInfoDTO.setProvince(autoCompany.getProvince());
            personalInfoDTO.setCity(autoCompany.getCity());
            personalInfoDTO.setDistrict(autoCompany.getDistrict());
            personalInfoDTO.setAddress(autoCompany.getAddress());
            personalInfoDTO.setContacts(autoCompany.getContactName());
            if (StringUtils.isNotBlank(autoCompany.getContactPhone())) {
                personalInfoDTO.setContactPhone(autoCompany.getContactPhone().replaceAll(PHONE_REGEX, "$1****$3"));
            }
            personalInfoDTO.setContactSex(autoCompany.getContactSex());
            personalInfoDTO.setContactEmail(autoCompany.getContactEmail());
            personalInfoDTO.setOpenMerchantNum(autoCompany.getOpenMerchantNum());
        }
        // Only AGENT and SUB_AGENT sessions show a service fee, read from the agent or sub-agent
        // id stored at login. stripTrailingZeros with toPlainString turns 0.0060 into "0.006" and
        // 100.00 into "100" rather than "1E+2".
        if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            AutoAgent autoAgent = autoAgentMapper.selectByPrimaryKey(loginStaffDTO.getAgentId());
            if (autoAgent != null) {
                if (autoAgent.getServiceRate() != null) {
                    personalInfoDTO.setServiceFee(autoAgent.getServiceRate().stripTrailingZeros().toPlainString());
                }
            }
        } else if (SystemLevelEnum.SUB_AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            AutoAgent autoAgent = autoAgentMapper.selectByPrimaryKey(loginStaffDTO.getSubAgentId());
            if (autoAgent != null) {
                if (autoAgent.getServiceRate() != null) {
                    personalInfoDTO.setServiceFee(autoAgent.getServiceRate().stripTrailingZeros().toPlainString());
                }
            }
        }

        // getRoleIdByStaffId throws NoPrivilegeLoginException when the staff has no role, so the
        // null check below only covers a mapping row whose roleId is null.
        Long roleId = getRoleIdByStaffId(loginStaffDTO.getStaffId());
        if (roleId != null) {
            MageRoleDTO roleDTO = mageRoleService.getById(roleId);
            if (roleDTO != null) {
                personalInfoDTO.setRoleName(roleDTO.getDescName());
            }
        }

        return personalInfoDTO;
    }

    /**
     * Allowed only while the staff still has isNeedEditPassword set to YES. It stores the new MD5
     * password and clears the flag in one update, so a second call throws
     * PasswordIsModifiedException.
     */
    @Override
    public void loginResetPassword(String password) {

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(loginStaffDTO.getStaffId());
        if (autoStaff != null) {
            if (!IsNeedEditPasswordEnum.YES.value.equals(autoStaff.getIsNeedEditPassword())) {
                throw new PasswordIsModifiedException();
            }

            autoStaff.setPassword(DigestUtils.md5Hex(password));
            autoStaff.setIsNeedEditPassword(IsNeedEditPasswordEnum.NO.value);
            autoStaff.setUpdateTime(new Date());
            autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        }
    }

    /**
     * Same guard as loginResetPassword, but it only clears the flag and leaves the password as it
     * was.
     */
    @Override
    public void loginSkipResetPassword() {

        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaff autoStaff = autoStaffMapper.selectByPrimaryKey(loginStaffDTO.getStaffId());
        if (autoStaff != null) {
            if (!IsNeedEditPasswordEnum.YES.value.equals(autoStaff.getIsNeedEditPassword())) {
                throw new PasswordIsModifiedException();
            }
            autoStaff.setIsNeedEditPassword(IsNeedEditPasswordEnum.NO.value);
            autoStaff.setUpdateTime(new Date());
            autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        }
    }

    /**
     * Returns the role of the first staff-role row the mapper gives back, so with several roles
     * only that one is used. With none it throws NoPrivilegeLoginException, which blocks login and
     * every method that calls this.
     */
    private Long getRoleIdByStaffId(Long staffId) {
        // 1、获取员工角色id
        AutoStaffHasRoleExample autoStaffHasRoleExample = new AutoStaffHasRoleExample();
        autoStaffHasRoleExample.createCriteria().andStaffIdEqualTo(staffId);
        List<AutoStaffHasRole> autoStaffHasRoleList = autoStaffHasRoleMapper.selectByExample(autoStaffHasRoleExample);
        if (CollectionUtils.isEmpty(autoStaffHasRoleList)) {
            throw new NoPrivilegeLoginException();
        }
        return autoStaffHasRoleList.get(0).getRoleId();
    }

    /**
     * The key of a forgotten-password SMS code: the staff's username, phone and platform.
     */
    private static String getForgetPasswordKey(AutoStaff autoStaff) {
        // With username u1, phone 13800000000 and platform 1 the key is
        // CACHE:FORGETPASSWORDCODE:u1:13800000000:1; a null phone appears in the key as the text
        // null.
        return KEY_FORGET_PASSWORD_CODE + ":" + autoStaff.getUsername() + ":" + autoStaff.getPhone() + ":" + autoStaff.getPlatform();
    }

}
