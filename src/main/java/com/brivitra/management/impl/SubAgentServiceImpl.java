/*
 * Manages sub-agent accounts: it lists them, creates each one as a company with an admin staff
 * login, role, agent row and merchant, and moves an agent through submit, audit, enable, disable,
 * edit and admin password reset. The caller comes from StaffThreadLocalUtils, and the private
 * verify methods check the caller against the target agent before most changes. Agent status runs
 * NOT_SUBMIT, then AUDITTING, then AUDIT_SUCCESS or AUDIT_FAILED; enable and disable only work
 * once the audit has passed. Each mutator that returns an AutoAgent writes it into the
 * "CACHE:SUBAGENT" cache under the class name plus "." plus the id, the same key get reads.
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
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.magellan.service.dto.MageRoleDTO;
import com.brivitra.magellan.service.exception.MageRoleNoExitException;
import com.brivitra.management.CompanyService;
import com.brivitra.management.SubAgentService;
import com.brivitra.management.UnipayService;
import com.brivitra.management.command.SubAgentAddCommand;
import com.brivitra.management.command.SubAgentAuditCommand;
import com.brivitra.management.command.SubAgentEditCommand;
import com.brivitra.management.command.SubAgentResetPasswordCommand;
import com.brivitra.management.dal.SubAgentDalMapper;
import com.brivitra.management.dal.condition.SubAgentListCondition;
import com.brivitra.management.dal.dto.SubAgentInfoDTO;
import com.brivitra.management.dal.dto.SubAgentListDTO;
import com.brivitra.management.dal.dto.SubAgentListQueryDTO;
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
import com.brivitra.management.exception.StatusErrorException;
import com.brivitra.management.exception.SubAgentAdminNoExitException;
import com.brivitra.management.exception.SubAgentIllegalAccessException;
import com.brivitra.management.exception.SubAgentIsDisableStatusException;
import com.brivitra.management.exception.SubAgentNoExitException;
import com.brivitra.management.exception.SubAgentUsernameExitException;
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
import java.util.Objects;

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
 * 渠道商管理
 */
@CacheConfig(cacheNames = "CACHE:SUBAGENT")
@Service
public class SubAgentServiceImpl implements SubAgentService {

    private static final Logger log = LoggerFactory.getLogger(SubAgentServiceImpl.class);

    /**
     * Used only by audit to make the random initial admin password.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Custom queries: list count and page, detail, parent agent name, and the system level checked
     * by verifyGrade.
     */
    @Autowired
    private SubAgentDalMapper subAgentDalMapper;

    @Autowired
    private AutoAgentMapper autoAgentMapper;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private AutoCompanyMapper autoCompanyMapper;

    @Autowired
    private AutoStaffHasRoleMapper autoStaffHasRoleMapper;

    /**
     * Used by edit to load and save the agent's company row.
     */
    @Autowired
    private CompanyService companyService;

    /**
     * Sends and checks SMS codes keyed by a string; senSmsCode builds the key that add and edit
     * later check.
     */
    @Autowired
    private SmsCodeUtils smsCodeUtils;

    /**
     * Service-fee history: audit writes a row effective today, and edit adds or moves rows
     * effective tomorrow.
     */
    @Autowired
    private AutoAgentServiceFeeLogMapper autoAgentServiceFeeLogMapper;

    /**
     * Supplies the company and staff sequence numbers in createSubAgent.
     */
    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private SmsUtils smsUtils;

    /**
     * Creates the merchant for a new sub-agent's company at the end of createSubAgent.
     */
    @Autowired
    private UnipayService unipayService;

    /**
     * Finds the admin role that createSubAgent gives to the new admin staff.
     */
    @Autowired
    private MageRoleService mageRoleService;

    /**
     * 列表查询
     * @param subAgentListCondition
     * @return
     */
    @Override
    public SubAgentListDTO searchList(SubAgentListCondition subAgentListCondition) {
        // The condition is filled from the logged-in staff, so any isvId, staffId or agentId the
        // caller sent is overwritten or narrowed here.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        Long isvId = loginStaffDTO.getIsvId();
        subAgentListCondition.setIsvId(isvId);
        // A SELF view range limits rows to the caller's staffId and takes priority over the
        // AGENT-level check below, so an agent user with SELF range is not also filtered by
        // agentId.
        if (MageViewRangeEnum.SELF.equals(mageViewRangeEnum)) {
            subAgentListCondition.setStaffId(loginStaffDTO.getStaffId());
        } else if (SystemLevelEnum.AGENT.value.equals(loginStaffDTO.getSystemLevel())) {
            subAgentListCondition.setAgentId(loginStaffDTO.getAgentId());
        }
        // Counting first lets an empty result skip the list query, and the result is then an empty
        // list with total 0 rather than null.
        int total = subAgentDalMapper.subAgentCount(subAgentListCondition);
        List<SubAgentListQueryDTO> listQueryDTOS = new ArrayList<>();
        if(total>0){
            listQueryDTOS = subAgentDalMapper.searchSubAgentList(subAgentListCondition);
        }
        return new SubAgentListDTO(listQueryDTOS,total);
    }

    @Override
    @Cacheable(key = "targetClass.getName() + '.' + #id")
    public AutoAgent get(Long id) {
        return autoAgentMapper.selectByPrimaryKey(id);
    }

    /**
     * 禁用
     * @param id
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoAgent disable(Long id) {
        // verifyAccess loads the agent before the null check below, so an unknown id can fail
        // inside the access check before it gets here.
        verifyAccess(id);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if(agent == null){
            throw new SubAgentNoExitException();
        }
        // Disabling needs an agent that is enabled and approved; an agent that is already disabled
        // raises the disable-status exception.
        if (IsDisabledEnum.YES.value.equals(agent.getIsDisabled())){
            throw new SubAgentIsDisableStatusException();
        }
        if (!StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())){
            throw new StatusErrorException();
        }
        agent.setIsDisabled(IsDisabledEnum.YES.value);
        agent.setUpdateTime(new Date());
        // Selective update writes only non-null fields; the changed entity is returned so
        // @CachePut stores the new disabled state.
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }

    /**
     * 启用
     * @param id
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoAgent enable(Long id) {
        // Mirror of disable: the agent must be approved and currently disabled.
        verifyAccess(id);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if(agent == null){
            throw new SubAgentNoExitException();
        }
        // The same SubAgentIsDisableStatusException is thrown here when the agent is already
        // enabled, so the caller cannot tell the two cases apart from the type alone.
        if (IsDisabledEnum.NO.value.equals(agent.getIsDisabled())){
            throw new SubAgentIsDisableStatusException();
        }
        if (!StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())){
            throw new StatusErrorException();
        }
        agent.setIsDisabled(IsDisabledEnum.NO.value);
        agent.setUpdateTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }

    /**
     * 重置密码
     * @param subAgentResetPasswordCommand
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    public AutoAgent resetPassword(SubAgentResetPasswordCommand subAgentResetPasswordCommand) {
        // Only approved, enabled agents can have their admin password reset; the checks run in
        // order, so an unapproved disabled agent reports a status error first.
        verifyAccess(subAgentResetPasswordCommand.getId());
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(subAgentResetPasswordCommand.getId());
        if(agent == null){
            throw new SubAgentNoExitException();
        }
        if (!StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())){
            throw new StatusErrorException();
        }
        if (IsDisabledEnum.YES.value.equals(agent.getIsDisabled())){
            throw new SubAgentIsDisableStatusException();
        }
        // The company's admin login is found by companyId with isAdmin YES, and the first match is
        // used if there are several.
        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria().andCompanyIdEqualTo(agent.getCompanyId()).andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> list = autoStaffMapper.selectByExample(example);
        if(CollectionUtils.isEmpty(list)){
            throw new SubAgentAdminNoExitException();
        }
        AutoStaff autoStaff = list.get(0);
        // The stored value is the MD5 hex of the new password, while the plain text is used only
        // for the SMS below.
        autoStaff.setPassword(DigestUtils.md5Hex(subAgentResetPasswordCommand.getPassword()));
        autoStaff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(autoStaff);
        // The greeting is the staff name plus a salutation chosen from the sex value, which is
        // unboxed here, so getSex must not be null.
        String name = autoStaff.getName() +SexEnum.getLadiesOrGentlemen(autoStaff.getSex().byteValue());
        // Inside the rollbackFor=Exception transaction, an exception from the SMS send rolls back
        // the password update.
        smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_RESET_PASSWORD,autoStaff.getPhone(),name,autoStaff.getUsername(),subAgentResetPasswordCommand.getPassword());
        return agent;
    }

    /**
     * 提交审核
     * @param id
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #id")
    public AutoAgent submitAudit(Long id) {
        // Only an AGENT-level caller passes verifyAgentAccess, so ISV users cannot submit.
        verifyAgentAccess(id);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        if(agent == null){
            throw new SubAgentNoExitException();
        }
        // Submission is allowed from NOT_SUBMIT or AUDIT_FAILED; an agent already under audit or
        // approved gets a status error.
        if (StatusEnum.AUDITTING.value.equals(agent.getStatus())||StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())){
            throw new StatusErrorException();
        }
        agent.setStatus(StatusEnum.AUDITTING.value);
        agent.setUpdateTime(new Date());
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }


    /**
     * 审核
     * @param subAgentAuditCommand
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    public AutoAgent audit(SubAgentAuditCommand subAgentAuditCommand) {
        // Formatting now with literal zeros in place of the time and parsing it back gives
        // midnight today, e.g. 14:37 on a given day becomes 00:00:00 of that day.
        String pattern = "yyyy-MM-dd 00:00:00";
        Date toDayDate = null;  //申请当天零点
        try {
            toDayDate = DateUtils.parseDate(DateFormatUtils.format(new Date(),pattern),
                    pattern);
        } catch (ParseException e) {
            // On a parse failure toDayDate stays null, and the approval fee log below is then
            // written with a null effective time.
            log.error("context:{}", e);
        }
        AutoAgent agent =autoAgentMapper.selectByPrimaryKey(subAgentAuditCommand.getId());
        if(null == agent){
            throw new SubAgentNoExitException();
        }
        // The agent is loaded before verifyGrade, so a missing id reports not-found instead of an
        // access error.
        verifyGrade(subAgentAuditCommand.getId());
        LoginStaffDTO loginStaffDTO =  StaffThreadLocalUtils.getLoginStaffDTO();
        // Only ISV-level callers may audit, and only agents under their own isvId that are
        // currently AUDITTING.
        if(SystemLevelEnum.ISV.value.equals(loginStaffDTO.getSystemLevel())){
            if(!loginStaffDTO.getIsvId().equals(agent.getIsvId())){
                throw new SubAgentIllegalAccessException();
            }
            if(!StatusEnum.AUDITTING.value.equals(agent.getStatus())){
                throw new StatusErrorException();
            }
            // Command status 1 approves and 2 rejects; any other value leaves status unchanged but
            // still stamps the audit and update times.
            if(subAgentAuditCommand.getStatus().byteValue()== 1){
                agent.setStatus(StatusEnum.AUDIT_SUCCESS.value);

                // Approval records the agent's current service rate as a fee log effective from
                // midnight today; edit later looks for this same-day row.
                AutoAgentServiceFeeLog agentServiceFeeLog = new AutoAgentServiceFeeLog();
                agentServiceFeeLog.setAgentId(agent.getId());
                agentServiceFeeLog.setServiceFee(agent.getServiceRate());
                agentServiceFeeLog.setCreateTime(new Date());
                agentServiceFeeLog.setUpdateTime(new Date());
                agentServiceFeeLog.setEffectiveTime(toDayDate);
                autoAgentServiceFeeLogMapper.insertSelective(agentServiceFeeLog);

                AutoStaffExample example = new AutoStaffExample();
                example.createCriteria().andIsAdminEqualTo(IsAdminEnum.YES.value).andCompanyIdEqualTo(agent.getCompanyId());
                List<AutoStaff> staffList = autoStaffMapper.selectByExample(example);
                if(CollectionUtils.isEmpty(staffList)){
                    throw new SubAgentAdminNoExitException();
                }
                AutoStaff staff = staffList.get(0);
                // Initial password: one letter followed by five digits, six characters in all,
                // e.g. "k40219". With start and end both 0, RandomStringUtils limits the letters
                // and digits to ASCII.
                String password = RandomStringUtils.random(1, 0, 0, true, false, null, SECURE_RANDOM)
                        + RandomStringUtils.random(5, 0, 0, false, true, null, SECURE_RANDOM);
                staff.setPassword(DigestUtils.md5Hex(password));
                String name = staff.getName() + SexEnum.getLadiesOrGentlemen(staff.getSex().byteValue());
                // The admin gets the plain password by SMS with the fixed role labels; the staff
                // row with the MD5 hash is written after the send.
                smsUtils.sendSmsMessage(SmsUtils.Template.BCRM_CREATE_COMPANY,staff.getPhone(),name,"渠道商","最高权限",staff.getUsername(),password);
                autoStaffMapper.updateByPrimaryKeySelective(staff);
            }else if(subAgentAuditCommand.getStatus().byteValue() == 2){
                agent.setStatus(StatusEnum.AUDIT_FAILED.value);
                agent.setAuditNotes(subAgentAuditCommand.getRejectReason());
            }
            // Audit time is set on every path that reaches here, both approve and reject.
            agent.setAuditTime(new Date());
            agent.setUpdateTime(new Date());
            autoAgentMapper.updateByPrimaryKeySelective(agent);
            return agent;
        }else{
            throw new SubAgentIllegalAccessException();
        }
    }


    /**
     * 添加渠道商
     * @param subAgentAddCommand
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(SubAgentAddCommand subAgentAddCommand) {

        // Flow: reject a BCRM username that is already taken, then check the SMS code keyed
        // "sub-agent:add:<contactPhone>:<platform>", then create all rows in one transaction
        // through createSubAgent.
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaffExample staffExample = new AutoStaffExample();
        // An empty username skips the uniqueness check entirely, so blank usernames are not
        // compared.
        if(!StringUtils.isEmpty(subAgentAddCommand.getUsername())){
            staffExample.createCriteria().andUsernameEqualTo(subAgentAddCommand.getUsername()).andPlatformEqualTo(PlatformEnum.BCRM.value);
            long count = autoStaffMapper.countByExample(staffExample);
            if(count>0){
                throw new SubAgentUsernameExitException();
            }
        }
        /*=============2、短信验证码校验=============*/
        smsCodeUtils.validCode("sub-agent:add".concat(":").concat(subAgentAddCommand.getContactPhone()).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())), subAgentAddCommand.getSmsCode());
        /*=============3、添加渠道商数据createSubAgent=============*/
        createSubAgent(subAgentAddCommand, loginStaffDTO.getIsvId(),loginStaffDTO.getStaffId(),loginStaffDTO.getAgentId());
    }

    /**
     * 编辑渠道商
     * @param subAgentEditCommand
     * @return
     */
    @Override
    @CachePut(key = "targetClass.getName() + '.' + #p0.id")
    @Transactional(rollbackFor = Exception.class)
    public AutoAgent edit(SubAgentEditCommand subAgentEditCommand) {
        // Edit is limited to AGENT-level callers who own the agent, checked the same way as for
        // submitAudit.
        verifyAgentAccess(subAgentEditCommand.getId());

        // Midnight today and midnight tomorrow, built the same way as in audit; they bound the fee
        // log lookups in step 3.
        String pattern = "yyyy-MM-dd 00:00:00";
        Date toDayDate =null;  //当天零点
        Date tomDayDate = null;  //明天零点
        try {
            toDayDate = DateUtils.parseDate(DateFormatUtils.format(new Date(),pattern),
                    pattern);
            tomDayDate = DateUtils.parseDate(DateFormatUtils.format(DateUtils.addDays(new Date(),1),pattern),
                    pattern);
        } catch (ParseException e) {
            log.error("context:{}", e);
        }
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        log.info("功能权限:{}",mageViewRangeEnum);
        // Edit is rejected while under audit and for any disabled agent; NOT_SUBMIT, AUDIT_FAILED
        // and enabled AUDIT_SUCCESS agents may be edited.
        AutoAgent agent= autoAgentMapper.selectByPrimaryKey(subAgentEditCommand.getId());
        if(agent==null){
            throw new SubAgentNoExitException();
        }
        if(StatusEnum.AUDITTING.value.equals(agent.getStatus())||(StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())&&IsDisabledEnum.YES.value.equals(agent.getIsDisabled()))){
           throw  new StatusErrorException();
        }
        if(IsDisabledEnum.YES.value.equals(agent.getIsDisabled())){
            throw new SubAgentIsDisableStatusException();
        }
        // The admin staff row carries the contact's name, sex and phone, so it is updated together
        // with the company.
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andCompanyIdEqualTo(agent.getCompanyId()).andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> staffs = autoStaffMapper.selectByExample(autoStaffExample);
        AutoStaff staff = staffs.get(0);
        // Compared before setPhone overwrites the stored phone; after that the two would always
        // match.
        boolean phoneChanged = !Objects.equals(staff.getPhone(), subAgentEditCommand.getContactPhone());
        staff.setSex(subAgentEditCommand.getContactSex());
        staff.setName(subAgentEditCommand.getContacts());
        staff.setPhone(subAgentEditCommand.getContactPhone());
        // Usernames can only change before approval; the duplicate check leaves out this staff's
        // own id so that keeping the same name passes.
        if(StatusEnum.NOT_SUBMIT.value.equals(agent.getStatus())||StatusEnum.AUDIT_FAILED.value.equals(agent.getStatus())){
            //待提交或是审核失败，可以修改用户名
            AutoStaffExample staffExample = new AutoStaffExample();
            staffExample.createCriteria().andUsernameEqualTo(subAgentEditCommand.getUsername()).andPlatformEqualTo(PlatformEnum.BCRM.value).andIdNotEqualTo(staff.getId());
            long count= autoStaffMapper.countByExample(staffExample);
            if(count>0){
                throw new SubAgentUsernameExitException();
            }
            staff.setUsername(subAgentEditCommand.getUsername());
        }
        staff.setUpdateTime(new Date());
        autoStaffMapper.updateByPrimaryKeySelective(staff);
        // A code is needed when the phone changes, and is also checked whenever the client sends
        // one. The key uses the new phone, so the code must have been requested for that phone
        // with "sub-agent:edit". A failure here rolls back the staff update above.
        if(phoneChanged || !StringUtils.isEmpty(subAgentEditCommand.getSmsCode())) {
            /*=============1、短信验证码校验=============*/
            smsCodeUtils.validCode("sub-agent:edit".concat(":").concat(subAgentEditCommand.getContactPhone()).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())), subAgentEditCommand.getSmsCode());
        }
        /*============2、更新渠道商信息===============*/
        AutoCompany company = companyService.get(agent.getCompanyId());
        company.setName(subAgentEditCommand.getName());
        company.setContactSex(subAgentEditCommand.getContactSex());
        company.setProvince(subAgentEditCommand.getProvince());
        company.setCity(subAgentEditCommand.getCity());
        company.setDistrict(subAgentEditCommand.getDistrict());
        company.setAddress(subAgentEditCommand.getAddress());
        company.setContactName(subAgentEditCommand.getContacts());
        // Both the company phone and its contact phone take the contact phone from the command.
        company.setPhone(subAgentEditCommand.getContactPhone());
        company.setContactPhone(subAgentEditCommand.getContactPhone());
        company.setUpdateTime(new Date());
        companyService.updateByPrimaryKeySelective(company);
        /*=============3、修改服务费率===============*/
        if(agent.getServiceRate().compareTo(subAgentEditCommand.getServiceRate())!=0&&StatusEnum.AUDIT_SUCCESS.value.equals(agent.getStatus())){
            // Runs only for approved agents whose rate changed by value, since compareTo treats
            // 0.60 and 0.6 as equal; unapproved agents just have the rate overwritten below.
            AutoAgentServiceFeeLog agentServiceFeeLog= new AutoAgentServiceFeeLog();
            AutoAgentServiceFeeLogExample example = new AutoAgentServiceFeeLogExample();
            // Matches a row effective today and created today, which is the row audit writes on
            // approval day.
            example.createCriteria().andEffectiveTimeEqualTo(toDayDate).andAgentIdEqualTo(agent.getId()).andCreateTimeBetween(toDayDate,tomDayDate);
            List<AutoAgentServiceFeeLog> list= autoAgentServiceFeeLogMapper.selectByExample(example);
            if(!CollectionUtils.isEmpty(list)){
                // Case 1: approved today at 0.5 and edited to 0.6 the same day, so that row
                // becomes 0.6 and its start moves to tomorrow.
                agentServiceFeeLog = list.get(0);
                agentServiceFeeLog.setServiceFee(subAgentEditCommand.getServiceRate());
                agentServiceFeeLog.setUpdateTime(new Date());
                agentServiceFeeLog.setEffectiveTime(tomDayDate);
                autoAgentServiceFeeLogMapper.updateByPrimaryKeySelective(agentServiceFeeLog);
            }else {
                // Case 2: looks for a rate change already waiting for tomorrow, e.g. a second edit
                // on the same day.
                AutoAgentServiceFeeLogExample feeLogExample = new AutoAgentServiceFeeLogExample();
                feeLogExample.createCriteria().andAgentIdEqualTo(agent.getId()).andEffectiveTimeEqualTo(tomDayDate);
                List<AutoAgentServiceFeeLog> lists= autoAgentServiceFeeLogMapper.selectByExample(feeLogExample);
                // A row already effective tomorrow takes the new fee, so several edits in one day
                // leave one pending row holding the last rate.
                if(!CollectionUtils.isEmpty(lists)){
                    agentServiceFeeLog = lists.get(0);
                    agentServiceFeeLog.setUpdateTime(new Date());
                    agentServiceFeeLog.setServiceFee(subAgentEditCommand.getServiceRate());
                    autoAgentServiceFeeLogMapper.updateByPrimaryKeySelective(agentServiceFeeLog);
                }else {
                    // Case 3: nothing today or pending, so a new row is inserted that takes effect
                    // at midnight tomorrow.
                    agentServiceFeeLog.setAgentId(agent.getId());
                    agentServiceFeeLog.setCreateTime(new Date());
                    agentServiceFeeLog.setUpdateTime(new Date());
                    agentServiceFeeLog.setServiceFee(subAgentEditCommand.getServiceRate());
                    agentServiceFeeLog.setEffectiveTime(tomDayDate);
                    autoAgentServiceFeeLogMapper.insertSelective(agentServiceFeeLog);
                }
            }
        }
        /*============4、更新渠道商账号数据=================*/
        agent.setServiceRate(subAgentEditCommand.getServiceRate());
        agent.setUpdateTime(new Date());
        // Operation 1 resubmits for audit, and for an AUDIT_SUCCESS agent this puts it back to
        // AUDITTING; any other value leaves status as it was.
        if(subAgentEditCommand.getOperation().byteValue() == 1){
            agent.setStatus(StatusEnum.AUDITTING.value);
        }
        autoAgentMapper.updateByPrimaryKeySelective(agent);
        return agent;
    }

    /**
     * 渠道商详情
     * @param id
     * @return
     */
    @Override
    public SubAgentInfoDTO detail(Long id) {
        // Same ownership rules as enable and disable, so ISV and AGENT callers can both view.
        verifyAccess(id);
        SubAgentInfoDTO subAgentInfoDTO = subAgentDalMapper.searchSubAgentdetail(id);
        if(subAgentInfoDTO == null){
            throw new SubAgentNoExitException();
        }
        // The parent agent's name is looked up separately by the detail row's agentId.
        subAgentInfoDTO.setAgentName(subAgentDalMapper.searchSubAgentName(subAgentInfoDTO.getAgentId()));
        return subAgentInfoDTO;
    }

    /**
     * 发送短信验证码
     * @param phone
     */
    @Override
    public void senSmsCode(String code, String phone) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        // The stored key is "<code>:<phone>:<platform>"; add and edit check with code
        // "sub-agent:add" or "sub-agent:edit", so the code, phone and platform must all match
        // here.
        smsCodeUtils.sendSmsCode(phone, SmsUtils.Template.BCRM_SMS_CODE, code.concat(":").concat(phone).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())));
    }

    /**
     * 添加渠道商
     * @param subAgentAddCommand 渠道商信息
     * @param isvId isvId
     */
    private void createSubAgent(SubAgentAddCommand subAgentAddCommand, Long isvId, Long staffId, Long agentId) {
        /*==============1、添加渠道商公司信息===============*/
        AutoCompany company = new AutoCompany();
        // Step 1: the company at SUB_AGENT level; its generated id must be set by the insert,
        // because the staff and agent rows below use it.
        company.setName(subAgentAddCommand.getName());
        company.setProvince(subAgentAddCommand.getProvince());
        company.setCity(subAgentAddCommand.getCity());
        company.setDistrict(subAgentAddCommand.getDistrict());
        company.setAddress(subAgentAddCommand.getAddress());
        company.setContactName(subAgentAddCommand.getContacts());
        company.setContactSex(subAgentAddCommand.getContactSex());
        company.setContactPhone(subAgentAddCommand.getContactPhone());
        company.setSystemLevel(SystemLevelEnum.SUB_AGENT.value);
        company.setSequenceNum(sequenceGenerator.getCompanySequenceNumber());
        company.setCreateTime(new Date());
        company.setUpdateTime(new Date());
        autoCompanyMapper.insertSelective(company);
        /*==============2、添加渠道商管理员账号===============*/
        AutoStaff staff = new AutoStaff();
        staff.setCompanyId(company.getId());
        staff.setSex(subAgentAddCommand.getContactSex());
        staff.setUsername(subAgentAddCommand.getUsername());
        // The password starts empty and must be changed; audit approval later sets a random one
        // and sends it by SMS.
        staff.setPassword("");
        staff.setName(subAgentAddCommand.getContacts());
        staff.setPhone(subAgentAddCommand.getContactPhone());
        staff.setPlatform(PlatformEnum.BCRM.value);
        staff.setStaffNum(sequenceGenerator.getStaffSequenceNumber());
        staff.setIsAdmin(IsAdminEnum.YES.value);
        staff.setIsDeleted(IsDeletedEnum.NO.value);
        staff.setIsDisabled(IsDisabledEnum.NO.value);
        staff.setIsNeedEditPassword(IsNeedEditPasswordEnum.YES.value);
        // The creating staff is recorded here and on the agent, and verifyAccess and
        // verifyAgentAccess compare it for callers whose range is not COMPANY.
        staff.setCreator(staffId);
        staff.setCreateTime(new Date());
        staff.setUpdateTime(new Date());
        autoStaffMapper.insertSelective(staff);

            /*==============3、给渠道商管理员员工授予相应的角色===============*/
        List<MageRoleDTO> mageRoleDTOS = mageRoleService.get(SystemLevelEnum.SUB_AGENT.value, MageIsAdminEnum.YES);
        // If no admin role is set up for SUB_AGENT, the transaction rolls back the company and
        // staff rows already inserted.
        if (CollectionUtils.isEmpty(mageRoleDTOS)) {
            throw new MageRoleNoExitException();
        }
        AutoStaffHasRole staffHasRole = new AutoStaffHasRole();
        // The first of the returned admin roles is granted.
        staffHasRole.setRoleId(mageRoleDTOS.get(0).getId());
        staffHasRole.setStaffId(staff.getId());
        autoStaffHasRoleMapper.insertSelective(staffHasRole);

        /*============4、添加渠道商账号==================*/
        AutoAgent agent = new AutoAgent();
        // isvId and agentId come from the creator's login, which scopes later list and access
        // checks.
        agent.setIsvId(isvId);
        agent.setAgentId(agentId);
        agent.setServiceRate(subAgentAddCommand.getServiceRate());
        agent.setCompanyId(company.getId());
        // Operation 0 saves as NOT_SUBMIT and 1 submits right away; any other value leaves status
        // unset.
        if(subAgentAddCommand.getOperation().byteValue() == 0){
            agent.setStatus(StatusEnum.NOT_SUBMIT.value);
        }else if(subAgentAddCommand.getOperation().byteValue() == 1){
            agent.setStatus(StatusEnum.AUDITTING.value);
        }
        agent.setCreator(staffId);
        agent.setIsDeleted(IsDeletedEnum.NO.value);
        agent.setIsDisabled(IsDisabledEnum.NO.value);
        agent.setCreateTime(new Date());
        agent.setUpdateTime(new Date());
        // After this insert the merchant is created for the company id, still inside add's
        // transaction.
        autoAgentMapper.insertSelective(agent);

        /*============5、创建商户===============*/
        unipayService.merchantCreate(company.getId());
    }

    /**
     * 权限校验(渠道商校验)
     * @param id
     */
    private void verifyAccess(Long id){
        // The target company must be SUB_AGENT level before ownership is checked.
        verifyGrade(id);
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        log.info("功能权限:{}",mageViewRangeEnum);
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        // requireNonNull turns an unknown system level into a NullPointerException instead of an
        // access error.
        switch (Objects.requireNonNull(SystemLevelEnum.get(loginStaffDTO.getSystemLevel()))){
            // ISV callers may act on any sub-agent under their isvId.
            case ISV:
                if(!loginStaffDTO.getIsvId().equals(agent.getIsvId())){
                    throw new SubAgentIllegalAccessException();
                }
                return;
            case AGENT:
                // AGENT callers with COMPANY range may act on sub-agents under their agentId; any
                // other range needs the caller to be the creator.
                if( MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                    if(!loginStaffDTO.getAgentId().equals(agent.getAgentId())){
                        throw new SubAgentIllegalAccessException();
                    }
                }else{
                    if(!loginStaffDTO.getStaffId().equals(agent.getCreator())){
                        throw new SubAgentIllegalAccessException();
                    }
                }
                return;
            // Any other level, including SUB_AGENT itself, is rejected.
            default:
                throw new SubAgentIllegalAccessException();
        }
    }

    /**
     * 权限校验(上级渠道商)
     * @param id
     */
    private void verifyAgentAccess(Long id){
        // Same as the AGENT branch of verifyAccess, but ISV callers are rejected, so only the
        // parent agent's staff can submit or edit.
        verifyGrade(id);
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        MageViewRangeEnum mageViewRangeEnum = StaffThreadLocalUtils.getViewRange();
        AutoAgent agent = autoAgentMapper.selectByPrimaryKey(id);
        SystemLevelEnum systemLevelEnum =  SystemLevelEnum.get(loginStaffDTO.getSystemLevel());
        // An unknown level is rejected here with the access exception, unlike the
        // NullPointerException in verifyAccess.
        if(Objects.isNull(systemLevelEnum)){
            throw new SubAgentIllegalAccessException();
        }
        if(SystemLevelEnum.AGENT.equals(systemLevelEnum)){
            if( MageViewRangeEnum.COMPANY.value.equals(mageViewRangeEnum.value)){
                if(!loginStaffDTO.getAgentId().equals(agent.getAgentId())){
                    throw new SubAgentIllegalAccessException();
                }
            }else{
                if(!loginStaffDTO.getStaffId().equals(agent.getCreator())){
                    throw new SubAgentIllegalAccessException();
                }
            }
            return;
        }
        throw new SubAgentIllegalAccessException();
    }

    /**
     * 等级校验
     * @param id
     */
    private void verifyGrade(Long id) {
        // The level comes from the custom mapper by agent id, and anything other than SUB_AGENT is
        // rejected, so these operations cannot touch other company levels.
        byte systemLevel = subAgentDalMapper.searchSystemLevel(id);
        if(!SystemLevelEnum.SUB_AGENT.value.equals(systemLevel)){
            throw new SubAgentIllegalAccessException();
        }
    }
}
