/*
 * Manages agents for the logged-in staff member's isvId: listing, lookup, enable and disable,
 * admin password reset, creation and editing. disable, enable, resetPassword and edit each run
 * verifyAccess first. Each then reloads the agent, checks that it exists and checks its disabled
 * flag, then writes the row back. @CachePut then replaces the CACHE:AGENT entry, keyed by class
 * name plus id, with the returned agent. add runs in one transaction: it writes the company, the
 * admin staff and its role link, the agent and its first fee log, then creates the merchant
 * account and runs audit, which sets and texts a random password.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.IsDisabledEnum;
import com.brivitra.constant.IsNeedEditPasswordEnum;
import com.brivitra.constant.PlatformEnum;
import com.brivitra.constant.SexEnum;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.magellan.service.exception.MageRoleNoExitException;
import com.brivitra.management.AgentService;
import com.brivitra.management.CompanyService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.command.AgentAddCommand;
import com.brivitra.management.command.AgentEditCommand;
import com.brivitra.management.command.AgentResetPasswordCommand;
import com.brivitra.management.dal.AgentDalMapper;
import com.brivitra.management.dal.condition.AgentListCondition;
import com.brivitra.management.dal.dto.AgentInfoDTO;
import com.brivitra.management.dal.dto.AgentListQueryDTO;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoAgentServiceFeeLogMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoStaffHasRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLog;
import com.brivitra.management.dao.model.AutoAgentServiceFeeLogExample;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.management.dto.AgentListDTO;
import com.brivitra.management.exception.AgentAdminNoExitException;
import com.brivitra.management.exception.AgentIllegalAccessException;
import com.brivitra.management.exception.AgentIsDisableStatusException;
import com.brivitra.management.exception.AgentNoExitException;
import com.brivitra.management.exception.AgentUsernameExitException;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;

import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Every cache key here is the class name, a dot and the agent id, so get, disable, enable,
 * resetPassword and edit all read and replace the same entry for one agent.
 */
@CacheConfig(cacheNames = "CACHE:AGENT")
@Service
public class AgentServiceImpl implements AgentService {

    private static final Logger log = LoggerFactory.getLogger(AgentServiceImpl.class);

    /**
     * One shared generator is used for the random initial passwords made in audit.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired
    private AgentDalMapper agentDalMapper;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private AutoCompanyMapper autoCompanyMapper;

    @Autowired
    private AutoStaffHasRoleMapper autoStaffHasRoleMapper;

    @Autowired
    private SmsCodeUtils smsCodeUtils;

    @Autowired
    private AutoAgentServiceFeeLogMapper autoAgentServiceFeeLogMapper;

    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private SmsUtils smsUtils;


    @Autowired
    private CompanyService companyService;

    @Autowired
    private UnipayService unipayService;

    @Autowired
    private MageRoleService mageRoleService;



    @Override
    public AgentListDTO searchList(AgentListCondition agentListCondition) {
        // The caller's isvId is always replaced by the logged-in staff member's, so the list is
        // limited to that tenant whatever the condition carried.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Long isvId = loginStaffDTO.getIsvId();
        agentListCondition.setIsvId(isvId);
        List<AgentListQueryDTO> agentListQueryDTOS = new ArrayList<>();

        // The count runs first, and the page query is skipped when it is zero, so an empty result
        // is an empty list with total 0.
        int total = agentDalMapper.countAgent(agentListCondition);
        if (total > 0) {
            agentListQueryDTOS = agentDalMapper.selectAgentList(agentListCondition);
        }

        return new AgentListDTO(agentListQueryDTOS,total);
    }

    @Override
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    public AutoAgent get(Long id) {

        // Reads through the CACHE:AGENT entry; a miss loads the row with the DAL mapper, not
        // autoAgentMapper.
        return agentDalMapper.selectByPrimaryKey(id);
    }

    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoAgent disable(Long id) {
        // verifyAccess passes silently for an unknown id, so the null check below is what reports
        // a missing agent.
        verifyAccess(id);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if (agent == null) {
            throw new AgentNoExitException();
        }
        // Disabling an agent that is already disabled is rejected rather than ignored.
        if (IsDisabledEnum.YES.value.equals(agent.getIsDisabled())) {
            throw new AgentIsDisableStatusException();
        }
        agent.setIsDisabled(IsDisabledEnum.YES.value);
        agent.setUpdateTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;

    }

    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoAgent enable(Long id) {
        verifyAccess(id);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if (agent == null) {
            throw new AgentNoExitException();
        }
        // Enabling needs the agent to be currently disabled; an already-enabled agent raises the
        // same status exception as disable.
        if (IsDisabledEnum.NO.value.equals(agent.getIsDisabled())) {
            throw new AgentIsDisableStatusException();
        }
        agent.setIsDisabled(IsDisabledEnum.NO.value);
        agent.setUpdateTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }

    /**
     * The cache key comes from the command's id (#p0.id), which is the agent id, not a staff id.
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    public AutoAgent resetPassword(AgentResetPasswordCommand agentResetPasswordCommand) {
        verifyAccess(agentResetPasswordCommand.getId());
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(agentResetPasswordCommand.getId());

        if (agent == null) {
            throw new AgentNoExitException();
        }
        if (IsDisabledEnum.YES.value.equals(agent.getIsDisabled())) {
            throw new AgentIsDisableStatusException();
        }

        // The password that gets reset belongs to the admin staff of the agent's company, found by
        // companyId plus the admin flag; the agent row itself is not changed.
        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria().andCompanyIdEqualTo(agent.getCompanyId())
                .andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> list = autoStaffMapper.selectByExample(example);

        if (CollectionUtils.isEmpty(list)) {
            throw new AgentAdminNoExitException();
        }
        // If several admin staff match, only the first one the query returns is updated.
        AutoStaff autoStaff = list.get(0);

        // Only the MD5 hex digest is stored, while the plain password from the command is sent by
        // SMS below.
        autoStaff.setPassword(DigestUtils.md5Hex(agentResetPasswordCommand.getPassword()));
        autoStaff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);

        // The greeting is the staff name with a suffix chosen from the stored sex code, so a staff
        // row with a null sex would fail here after the password was already saved.
        String name = autoStaff.getName() + SexEnum.getLadiesOrGentlemen(autoStaff.getSex().byteValue());
        smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_RESET_PASSWORD,autoStaff.getPhone(),name,autoStaff.getUsername(),agentResetPasswordCommand.getPassword());

        return agent;
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back the company, staff, role link,
     * agent and fee-log inserts as well.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(AgentAddCommand agentAddCommand) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();

        // The username is checked before the SMS code. The code key is "agent:add:" + contact
        // phone + ":" + platform, the same key senSmsCode builds when called with code
        // "agent:add", so a code sent for one phone or platform does not validate for another.
        verifyUsername(agentAddCommand.getUsername());
        //短信验证码校验
        smsCodeUtils.validCode("agent:add"
                .concat(":")
                .concat(agentAddCommand.getContactPhone())
                .concat(":")
                .concat(String.valueOf(loginStaffDTO.getPlatform())), agentAddCommand.getSmsCode());

        //创建公司信息
        AutoCompany company = new AutoCompany();
        company.setName(agentAddCommand.getName());
        company.setProvince(agentAddCommand.getProvince());
        company.setCity(agentAddCommand.getCity());
        company.setDistrict(agentAddCommand.getDistrict());
        company.setAddress(agentAddCommand.getAddress());
        company.setContactName(agentAddCommand.getContacts());
        company.setContactSex(agentAddCommand.getContactSex());
        company.setContactPhone(agentAddCommand.getContactPhone());
        // The company is marked at agent system level, the same level createAgent uses to look up
        // the admin role.
        company.setSystemLevel(SystemLevelEnum.AGENT.value);
        company.setSequenceNum(sequenceGenerator.getCompanySequenceNumber());
        company.setCreateTime(new Date());
        company.setUpdateTime(new Date());
        // The generated company id is read from the object right after this insert and passed to
        // createAgent and merchantCreate, so the insert must stay first.
        autoCompanyMapper.insertSelective(company);

        Long id = createAgent(agentAddCommand, loginStaffDTO.getIsvId(),loginStaffDTO.getStaffId(), company.getId());

        //公司创建成功之后，创建商户账户
        unipayService.merchantCreate(company.getId());
        // The agent is created in AUDITTING status and moved straight to AUDIT_SUCCESS here,
        // within the same transaction.
        audit(id);

    }

    /**
     * 审核方法
     */
    private void audit(Long id){
        // Reloads the agent inserted by createAgent, marks the audit as successful and then gives
        // the company's admin staff a password.
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if (agent == null) {
            throw new AgentNoExitException();
        }
        agent.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        agent.setUpdateTime(new Date());
        agent.setAuditTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);

        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria()
                .andIsAdminEqualTo(IsAdminEnum.YES.value)
                .andCompanyIdEqualTo(agent.getCompanyId());
        List<AutoStaff> staffList = autoStaffMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(staffList)) {
            throw new AgentAdminNoExitException();
        }

        AutoStaff staff = staffList.get(0);
        // The password is one random letter followed by five random digits, six characters in all,
        // for example "k40217"; with start and end both 0 the library picks from its default
        // character range.
        String password = RandomStringUtils.random(1, 0, 0, true, false, null, SECURE_RANDOM)
                + RandomStringUtils.random(5, 0, 0, false, true, null, SECURE_RANDOM);
        staff.setPassword(DigestUtils.md5Hex(password));
        String name = staff.getName() + SexEnum.getLadiesOrGentlemen(staff.getSex().byteValue());
        // The plaintext password goes out in the SMS and only its MD5 digest is written to the
        // staff row in the next step.
        smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_CREATE_COMPANY,staff.getPhone(),name,"运营商","最高权限",staff.getUsername(),password);
        autoStaffMapper.updateByPrimaryKeySelective(staff);
    }

    /**
     * Cached under the agent id from the command; the returned agent, with its new service rate,
     * replaces the cached copy.
     */
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public AutoAgent edit(AgentEditCommand agentEditCommand) {
        verifyAccess(agentEditCommand.getId());
        // Formatting now with a fixed 00:00:00 time and parsing it back gives midnight at the
        // start of today, and the second call gives midnight tomorrow. If parsing fails, both stay
        // null and the failure is only logged.
        String pattern = "yyyy-MM-dd 00:00:00";
        Date toDayDate = null;
        Date tomDayDate = null;
        try {
            toDayDate = DateUtils.parseDate(DateFormatUtils.format(new Date(),pattern), pattern);
            tomDayDate = DateUtils.parseDate(DateFormatUtils.format(DateUtils.addDays(new Date(), 1), pattern), pattern);

        } catch (ParseException e) {
            log.error(e.getMessage());
        }
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(agentEditCommand.getId());
        if (agent == null) {
            throw new AgentNoExitException();
        }
        if (IsDisabledEnum.YES.value.equals(agent.getIsDisabled())) {
            throw new AgentIsDisableStatusException();
        }
        // The company comes through CompanyService's cache, and the update below evicts that entry
        // so the next get reloads it.
        AutoCompany company = companyService.get(agent.getCompanyId());
        // A code is needed only when the contact phone changes or a code is supplied. The key uses
        // the new phone, so the code must have been sent to the new number under "agent:edit".
        if (!StringUtils.equals(company.getContactPhone(), agentEditCommand.getContactPhone()) || StringUtils.isNotEmpty(agentEditCommand.getSmsCode())) {
            smsCodeUtils.validCode("agent:edit"
                    .concat(":")
                    .concat(agentEditCommand.getContactPhone())
                    .concat(":")
                    .concat(String.valueOf(loginStaffDTO.getPlatform())), agentEditCommand.getSmsCode());
        }
        // The new contact phone is written to both phone and contactPhone of the company.
        company.setName(agentEditCommand.getName());
        company.setContactSex(agentEditCommand.getContactSex());
        company.setProvince(agentEditCommand.getProvince());
        company.setCity(agentEditCommand.getCity());
        company.setDistrict(agentEditCommand.getDistrict());
        company.setAddress(agentEditCommand.getAddress());
        company.setContactName(agentEditCommand.getContacts());
        company.setContactSex(agentEditCommand.getContactSex());
        company.setPhone(agentEditCommand.getContactPhone());
        company.setContactPhone(agentEditCommand.getContactPhone());
        company.setUpdateTime(new Date());
        companyService.updateByPrimaryKeySelective(company);


        //修改管理员员工信息
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria()
                .andCompanyIdEqualTo(agent.getCompanyId())
                .andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> staffs = autoStaffMapper.selectByExample(autoStaffExample);
        // The admin staff of the company gets the new contact name, sex and phone, keeping the
        // staff record in step with the company contact.
        AutoStaff staff = staffs.get(0);
        staff.setSex(agentEditCommand.getContactSex());
        staff.setName(agentEditCommand.getContacts());
        staff.setPhone(agentEditCommand.getContactPhone());
        staff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(staff);

        //修改代理商，同时记录费率变更日志
        if (agent.getServiceRate().compareTo(agentEditCommand.getServiceRate()) != 0) {
            // Fee logs change only when the rate differs by compareTo. A log created today and
            // effective today, such as the one createAgent writes on the creation day, is reused
            // and moved to tomorrow. Otherwise a log already effective tomorrow gets the new rate,
            // and if neither exists a new log effective tomorrow is inserted. So a repeated edit
            // on one day keeps a single log for tomorrow.
            AutoAgentServiceFeeLog agentServiceFeeLog = new AutoAgentServiceFeeLog();
            AutoAgentServiceFeeLogExample example = new AutoAgentServiceFeeLogExample();
            // The createTime range limits the match to logs written today, so an older log that
            // happens to be effective today is not reused.
            example.createCriteria().andEffectiveTimeEqualTo(toDayDate)
                    .andAgentIdEqualTo(agent.getId())
                    .andCreateTimeBetween(toDayDate,tomDayDate);
            List<AutoAgentServiceFeeLog> list = autoAgentServiceFeeLogMapper.selectByExample(example);
            if (!CollectionUtils.isEmpty(list)) {
                agentServiceFeeLog = list.get(0);
                agentServiceFeeLog.setServiceFee(agentEditCommand.getServiceRate());
                agentServiceFeeLog.setUpdateTime(new Date());
                agentServiceFeeLog.setEffectiveTime(tomDayDate);
                autoAgentServiceFeeLogMapper.updateByPrimaryKeySelective(agentServiceFeeLog);
            } else {
                // Second lookup: a log already scheduled for tomorrow, for example from an earlier
                // edit today, has its fee overwritten instead of being duplicated.
                AutoAgentServiceFeeLogExample feeLogExample = new AutoAgentServiceFeeLogExample();
                feeLogExample.createCriteria().andAgentIdEqualTo(agent.getId())
                        .andEffectiveTimeEqualTo(tomDayDate);
                List<AutoAgentServiceFeeLog> lists = autoAgentServiceFeeLogMapper.selectByExample(feeLogExample);
                if (!CollectionUtils.isEmpty(lists)) {
                    agentServiceFeeLog = lists.get(0);
                    agentServiceFeeLog.setUpdateTime(new Date());
                    agentServiceFeeLog.setServiceFee(agentEditCommand.getServiceRate());
                    autoAgentServiceFeeLogMapper.updateByPrimaryKeySelective(agentServiceFeeLog);
                } else {
                    // agentServiceFeeLog is still the empty object created above, so this path
                    // builds a brand-new log row.
                    agentServiceFeeLog.setAgentId(agent.getId());
                    agentServiceFeeLog.setCreateTime(new Date());
                    agentServiceFeeLog.setUpdateTime(new Date());
                    agentServiceFeeLog.setServiceFee(agentEditCommand.getServiceRate());
                    agentServiceFeeLog.setEffectiveTime(tomDayDate);
                    autoAgentServiceFeeLogMapper.insertSelective(agentServiceFeeLog);
                }

            }

        }

        // The agent's own rate changes at once, while the fee log records it as effective from
        // tomorrow's midnight.
        agent.setServiceRate(agentEditCommand.getServiceRate());
        agent.setUpdateTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }

    @Override
    public AgentInfoDTO detail(Long id) {
        // An agent of another isvId is rejected before the detail query. A missing agent passes
        // verifyAccess and fails on the null check below.
        verifyAccess(id);
        AgentInfoDTO agentInfoDTO = agentDalMapper.searchAgentDetail(id);

        if (agentInfoDTO == null) {
            throw new AgentNoExitException();
        }

        return agentInfoDTO;

    }



    /**
     * The cache key for the code is code:phone:platform. add and edit validate with code
     * "agent:add" or "agent:edit", so the caller must pass that prefix as code for the check to
     * match.
     */
    @Override
    public void senSmsCode(String code, String phone) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.BCRM_SMS_CODE, code.concat(":")
                .concat(phone)
                .concat(":")
                .concat(String.valueOf(loginStaffDTO.getPlatform())));
    }

    /**
     * An empty or null username skips the check. Otherwise any non-deleted BCRM-platform staff
     * with the same username causes a rejection, and deleted staff do not count.
     */
    private void verifyUsername(String username) {
        AutoStaffExample staffExample = new AutoStaffExample();
        if (StringUtils.isNotEmpty(username)) {
            staffExample.createCriteria().andUsernameEqualTo(username)
                    .andPlatformEqualTo(PlatformEnum.BCRM.value)
                    .andIsDeletedEqualTo(IsDeletedEnum.NO.value);
            long count = autoStaffMapper.countByExample(staffExample);
            if (count > 0) {
                throw new AgentUsernameExitException();
            }

        }
    }

    private Long createAgent(AgentAddCommand agentAddCommand, Long isvId, Long staffId,Long companyId){
        // Same midnight-of-today calculation as in edit; the first fee log takes effect from the
        // start of the creation day.
        String pattern = "yyyy-MM-dd 00:00:00";
        Date date = null;
        try {
            date = DateUtils.parseDate(DateFormatUtils.format(new Date(),pattern), pattern);

        } catch (ParseException e) {
            log.error(e.getMessage());
        }
        //创建员工信息
        AutoStaff staff = new AutoStaff();
        // The admin staff starts with an empty password and must change it later. audit replaces
        // the empty value with a random one before the transaction ends.
        staff.setCompanyId(companyId);
        staff.setSex(agentAddCommand.getContactSex());
        staff.setUsername(agentAddCommand.getUsername());
        //密码暂时为空
        staff.setPassword("");
        staff.setName(agentAddCommand.getContacts());
        staff.setPhone(agentAddCommand.getContactPhone());
        staff.setPlatform(PlatformEnum.BCRM.value);
        staff.setStaffNum(sequenceGenerator.getStaffSequenceNumber());
        staff.setIsAdmin(IsAdminEnum.YES.value);
        staff.setIsDeleted(IsDeletedEnum.NO.value);
        staff.setIsDisabled(IsDisabledEnum.NO.value);
        staff.setIsNeedEditPassword(IsNeedEditPasswordEnum.YES.value);
        staff.setCreator(staffId);
        staff.setCreateTime(new Date());
        staff.setUpdateTime(new Date());
        // The staff id generated by this insert is needed for the role link below.
        autoStaffMapper.insertSelective(staff);
        //自动创建业务员和最高权限角色关联
        List<MageRoleDTO> mageRoleDTOS = mageRoleService.get(SystemLevelEnum.AGENT.value, MageIsAdminEnum.YES);
        // The first admin role defined for the agent system level is linked to the new staff. If
        // there is none, the exception rolls back everything add has written so far.
        if (CollectionUtils.isEmpty(mageRoleDTOS)) {
            throw new MageRoleNoExitException();
        }
        AutoStaffHasRole staffHasRole = new AutoStaffHasRole();
        staffHasRole.setRoleId(mageRoleDTOS.get(0).getId());
        staffHasRole.setStaffId(staff.getId());
        autoStaffHasRoleMapper.insertSelective(staffHasRole);
       //创建代理商信息
        AutoAgent agent = new AutoAgent();
        // The agent belongs to the creating staff member's isvId, which is what verifyAccess later
        // compares against.
        agent.setIsvId(isvId);
        agent.setServiceRate(agentAddCommand.getServiceRate());
        agent.setCompanyId(companyId);
        agent.setStatus(StatusEnum.AUDITTING.value);
        agent.setCreator(staffId);
        agent.setIsDeleted(IsDeletedEnum.NO.value);
        agent.setIsDisabled(IsDisabledEnum.NO.value);
        agent.setCreateTime(new Date());
        agent.setUpdateTime(new Date());
        // The generated agent id is used both for the fee log and as the id returned to add for
        // audit.
        autoAgentMapper.insertSelective(agent);

        //创建代理商费率变更日志信息
        AutoAgentServiceFeeLog agentServiceFeeLog = new AutoAgentServiceFeeLog();
        agentServiceFeeLog.setAgentId(agent.getId());
        agentServiceFeeLog.setServiceFee(agentAddCommand.getServiceRate());
        agentServiceFeeLog.setCreateTime(new Date());
        agentServiceFeeLog.setUpdateTime(new Date());
        agentServiceFeeLog.setEffectiveTime(date);
        autoAgentServiceFeeLogMapper.insertSelective(agentServiceFeeLog);
        // Returns the new agent's id, which add passes to audit.
        return agent.getId();

    }

    /**
     * Rejects an existing agent owned by a different isvId than the logged-in staff member. An
     * unknown id passes, and each caller reloads the agent and raises AgentNoExitException itself.
     * The check reads the database directly, not the agent cache.
     */
    private void verifyAccess(Long id) {
         LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();

        Long isvId = loginStaffDTO.getIsvId();
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        // 不存在的代理商交由调用方抛出 AgentNoExitException
        if (agent != null && !isvId.equals(agent.getIsvId())) {
            throw new AgentIllegalAccessException();
        }

    }

}
