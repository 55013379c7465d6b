/*
 * Manages open applications for the logged-in staff member's company: paged listing, creation with
 * a generated appid and secret, renaming, and replacing the secret after an SMS check. Every
 * lookup and change is scoped by the caller's company id from StaffThreadLocalUtils. Resetting a
 * key takes two calls in order. First, senSmsCode sends a code to the company's first admin under
 * a key built from that admin's phone and the caller's platform. Then resetKey rebuilds the same
 * key to validate the code before it writes a new secret.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsAdminEnum;
import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.OpenApplicationTypeEnum;
import com.brivitra.management.OpenApplicationService;
import com.brivitra.management.command.OpenApplicationAddCommand;
import com.brivitra.management.command.OpenApplicationEditCommand;
import com.brivitra.management.command.OpenApplicationListCommand;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.management.dto.OpenApplicationAddDTO;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.management.exception.OpenApplicationNoEditException;
import com.brivitra.microservice.common.PageResponse;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.SequenceGenerator;
import com.brivitra.util.SmsCodeUtils;
import com.brivitra.util.SmsUtils;
import com.triman.mybatis.generator.plugin.Page;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class OpenApplicationServiceImpl implements OpenApplicationService {

    /**
     * One shared SecureRandom feeds every generated secret; SecureRandom may be used from several
     * threads at once.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired
    private AutoOpenApplicationMapper autoOpenApplicationMapper;

    @Autowired
    private SequenceGenerator sequenceGenerator;

    @Autowired
    private AutoStaffMapper autoStaffMapper;

    @Autowired
    private SmsCodeUtils smsCodeUtils;



    @Override
    public PageResponse<OpenApplicationListDTO> list(OpenApplicationListCommand command) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        List<OpenApplicationListDTO>openApplicationListDTOS=new ArrayList<>();
        AutoOpenApplicationExample autoOpenApplicationExample=new AutoOpenApplicationExample();
        autoOpenApplicationExample.setOrderByClause("id DESC");
        Page page=new Page();
        // Pages are numbered from 1: page 3 with size 10 gives offset 20 and limit 10.
        page.setOffset((command.getPageNO()-1)*command.getPageSize());
        page.setLimit(command.getPageSize());
        autoOpenApplicationExample.setPage(page);
        // Only undeleted COMMON_APP applications of the caller's company are shown, with the
        // highest id first.
        autoOpenApplicationExample.createCriteria().andCompanyIdEqualTo(loginStaffDTO.getCompanyId()).andTypeEqualTo(OpenApplicationTypeEnum.COMMON_APP.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        List<AutoOpenApplication> autoOpenApplications=autoOpenApplicationMapper.selectByExample(autoOpenApplicationExample);
        long total=autoOpenApplicationMapper.countByExample(autoOpenApplicationExample);
        // With no matches, the response carries a total of 0 and a null list rather than an empty
        // one.
        if(total==0){
            return new PageResponse(total, null);
        }
        autoOpenApplications.forEach(autoOpenApplication -> {
            OpenApplicationListDTO openApplicationListDTO=new OpenApplicationListDTO();
            BeanUtils.copyProperties(autoOpenApplication,openApplicationListDTO);
            openApplicationListDTOS.add(openApplicationListDTO);
        });
        return new PageResponse(total, openApplicationListDTOS);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public OpenApplicationAddDTO add(OpenApplicationAddCommand command) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        OpenApplicationAddDTO openApplicationAddDTO=new OpenApplicationAddDTO();
        AutoOpenApplication autoOpenApplication= new AutoOpenApplication();
        autoOpenApplication.setName(command.getName());
        autoOpenApplication.setAppid(sequenceGenerator.getOpenApplicationSequenceNumber());
        // The secret is 32 characters drawn from letters and digits using the shared SecureRandom.
        autoOpenApplication.setSecret(RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM));
        autoOpenApplication.setCompanyId(loginStaffDTO.getCompanyId());
        autoOpenApplication.setCreator(loginStaffDTO.getStaffId());
        autoOpenApplication.setType(command.getTypeEnum().value);
        autoOpenApplication.setIsDeleted(IsDeletedEnum.NO.value);
        autoOpenApplication.setCreateTime(new Date());
        autoOpenApplication.setUpdateTime(new Date());
        autoOpenApplicationMapper.insert(autoOpenApplication);
        // Only the secret is set on the returned DTO; it is read back from the entity just
        // inserted.
        openApplicationAddDTO.setSecret(autoOpenApplication.getSecret());
        return openApplicationAddDTO;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void edit(OpenApplicationEditCommand command) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoOpenApplication autoOpenApplication=autoOpenApplicationMapper.selectByPrimaryKey(command.getId());
        // A missing application and one owned by another company both raise
        // OpenApplicationNoEditException; only the name and update time change.
        if(autoOpenApplication!=null && loginStaffDTO.getCompanyId().equals(autoOpenApplication.getCompanyId())){
            autoOpenApplication.setName(command.getName());
            autoOpenApplication.setUpdateTime(new Date());
            autoOpenApplicationMapper.updateByPrimaryKeySelective(autoOpenApplication);
            return;
        }else {
            throw new OpenApplicationNoEditException();
        }
    }

    @Override
    public void senSmsCode() {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaffExample autoStaffExample=new AutoStaffExample();
        autoStaffExample.createCriteria().andCompanyIdEqualTo(loginStaffDTO.getCompanyId()).andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> autoStaff=autoStaffMapper.selectByExample(autoStaffExample);
        if(!CollectionUtils.isEmpty(autoStaff)){
            // The first admin found receives the code; if the company has no admin, no code is
            // sent and the call returns quietly. The cache key has the form
            // open-application:reset-key:<phone>:<platform> and must match the one resetKey
            // builds.
            smsCodeUtils.sendSmsCode(autoStaff.get(0).getPhone(), SmsUtils.Template.MERCHANT_SMS_CODE,"open-application:reset-key".concat(":").concat(autoStaff.get(0).getPhone()).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())));
           }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String resetKey(Long id, String smsCode) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        AutoStaffExample autoStaffExample = new AutoStaffExample();
        autoStaffExample.createCriteria().andCompanyIdEqualTo(loginStaffDTO.getCompanyId()).andIsAdminEqualTo(IsAdminEnum.YES.value);
        List<AutoStaff> autoStaff = autoStaffMapper.selectByExample(autoStaffExample);
        // The code is validated against the same key senSmsCode used, before the application is
        // loaded or changed, so a code must first be requested through senSmsCode.
        smsCodeUtils.validCode("open-application:reset-key".concat(":").concat(autoStaff.get(0).getPhone()).concat(":").concat(String.valueOf(loginStaffDTO.getPlatform())), smsCode);
        AutoOpenApplication  autoOpenApplication=autoOpenApplicationMapper.selectByPrimaryKey(id);
        // Ownership is checked only after the code, with the same rule as edit.
        if(autoOpenApplication==null || !loginStaffDTO.getCompanyId().equals(autoOpenApplication.getCompanyId())){
            throw new OpenApplicationNoEditException();
        }
        // A new 32-character secret replaces the stored one, and the new value is returned to the
        // caller.
        autoOpenApplication.setSecret(RandomStringUtils.random(32, 0, 0, true, true, null, SECURE_RANDOM));
        autoOpenApplication.setUpdateTime(new Date());
        autoOpenApplicationMapper.updateByPrimaryKeySelective(autoOpenApplication);
        return autoOpenApplication.getSecret();
    }
}
