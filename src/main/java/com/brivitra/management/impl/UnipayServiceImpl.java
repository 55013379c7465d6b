/*
 * Gives a company one SAAS_APP open application, creating it if none exists, and then publishes a
 * MerchantCreateToUnipayEvent for that company through SimpleEventProvider. merchantCreate does
 * this for a single company, using the current staff member as creator.
 * checkAndSetCompanyBlankOpenMerchantNum does it for each company that matches its condition,
 * using that company's own creator. The application lookup always runs before the event is sent,
 * so an application row exists by the time the event goes out.
 */
package com.brivitra.management.impl;

import com.brivitra.constant.IsDeletedEnum;
import com.brivitra.constant.OpenApplicationTypeEnum;
import com.brivitra.management.UnipayService;
import com.brivitra.management.command.ListCompanyBusinessCommand;
import com.brivitra.management.dal.CompanyDalMapper;
import com.brivitra.management.dal.condition.ListCompanyBusinessCondition;
import com.brivitra.management.dal.dto.CompanyBusinessDTO;
import com.brivitra.management.dao.AutoOpenApplicationMapper;
import com.brivitra.management.dao.model.AutoOpenApplication;
import com.brivitra.management.dao.model.AutoOpenApplicationExample;
import com.brivitra.management.dto.MerchantCreateToUnipayCommand;
import com.brivitra.management.dto.OpenApplicationListDTO;
import com.brivitra.management.event.MerchantCreateToUnipayEvent;
import com.brivitra.management.event.SimpleEventProvider;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.SequenceGenerator;

import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UnipayServiceImpl implements UnipayService {
    private static final Logger log = LoggerFactory.getLogger(UnipayServiceImpl.class);

    /** Source of randomness for application secrets. */
    private static final SecureRandom SECRET_RANDOM = new SecureRandom();

    /**
     * Publishes the Unipay events, optionally delayed.
     */
    @Autowired
    private SimpleEventProvider simpleEventProvider;
    @Autowired
    private AutoOpenApplicationMapper autoOpenApplicationMapper;
    @Autowired
    private SequenceGenerator sequenceGenerator;

    /**
     * Finds companies whose open merchant number is blank for the batch check.
     */
    @Autowired
    private CompanyDalMapper companyDalMapper;

    /**
     * The application DTO is discarded here; the call is made only so that the application row
     * exists. The event is sent with zero delay.
     */
    @Override
    public void merchantCreate(Long companyId) {
        LoginStaffDTO loginStaffDTO = StaffThreadLocalUtils.getLoginStaffDTO();
        Long creator = loginStaffDTO.getStaffId();
        MerchantCreateToUnipayCommand command = new MerchantCreateToUnipayCommand();
        command.setCompanyId(companyId);
        command.setCreator(creator);
        getCompanySassTypeOpenApplication(command);
        sendMerchantCreateToUnipay(command,0L);
    }

    @Override
    public void sendMerchantCreateToUnipay(MerchantCreateToUnipayCommand command,long delayTime) {
        MerchantCreateToUnipayEvent event = new MerchantCreateToUnipayEvent();
        BeanUtils.copyProperties(command,event);
        simpleEventProvider.sendMerchantCreateToUnipay(event,delayTime);
    }

    /**
     * 查询公司开放平台数据，不存在则增加
     *
     * @param command
     * @return
     */
    @Override
    public OpenApplicationListDTO getCompanySassTypeOpenApplication(MerchantCreateToUnipayCommand command) {
        Long companyId = command.getCompanyId();
        List<AutoOpenApplication> autoOpenApplications = getCompanySassTypeOpenApplications(companyId);
        AutoOpenApplication openApplication = null;
        // CollectionUtils.isEmpty treats null and empty alike and creates the application. If
        // several rows match, the first one returned is used.
        if(CollectionUtils.isEmpty(autoOpenApplications)){
            //不存在，则增加
            openApplication = addCompanySassTypeOpenApplication(companyId,command.getCreator());
        }else{
            openApplication = autoOpenApplications.get(0);
        }
        OpenApplicationListDTO openApplicationListDTO = new OpenApplicationListDTO();
        // The returned DTO holds the matching properties of the existing or newly inserted row.
        BeanUtils.copyProperties(openApplication,openApplicationListDTO);
        return openApplicationListDTO;
    }

    @Override
    public void checkAndSetCompanyBlankOpenMerchantNum(ListCompanyBusinessCommand command) {
        // Matches companies with the given id and system level whose open merchant number is
        // blank.
        ListCompanyBusinessCondition condition = new ListCompanyBusinessCondition();
        condition.setCompanyId(command.getCompanyId());
        condition.setSystemLevel(command.getSystemLevel());
        condition.setOpenMerchantNumIsBlank(true);
        List<CompanyBusinessDTO> companyBusinessDTOS = companyDalMapper.listCompanyBusinessByCondition(condition);
        log.info("检查公司主体开放商户号 满足条件条数={}",companyBusinessDTOS.size());
        // Companies are handled one after another, each getting an application check and an
        // immediate event. An exception for one company stops the loop for those after it.
        companyBusinessDTOS.forEach(c -> {
            MerchantCreateToUnipayCommand merchantCreateToUnipayCommand = new MerchantCreateToUnipayCommand();
            merchantCreateToUnipayCommand.setCreator(c.getCreator());
            merchantCreateToUnipayCommand.setCompanyId(c.getId());
            getCompanySassTypeOpenApplication(merchantCreateToUnipayCommand);
            sendMerchantCreateToUnipay(merchantCreateToUnipayCommand,0L);
        });
    }


    /**
     * 查询公司sass开放平台数据
     *
     * @param companyId
     * @return
     */
    private List<AutoOpenApplication> getCompanySassTypeOpenApplications(Long companyId) {
        AutoOpenApplicationExample autoOpenApplicationExample = new AutoOpenApplicationExample();
        // The filter matches on company, SAAS_APP type and not deleted.
        autoOpenApplicationExample.createCriteria().andCompanyIdEqualTo(companyId).andTypeEqualTo(OpenApplicationTypeEnum.SAAS_APP.value).andIsDeletedEqualTo(IsDeletedEnum.NO.value);
        // Returns every matching row, so a company can show more than one application here.
        return autoOpenApplicationMapper.selectByExample(autoOpenApplicationExample);
    }

    /**
     * 为公司增加sass开放平台信息
     *
     * @param companyId
     * @param creator
     * @return
     */
    private AutoOpenApplication addCompanySassTypeOpenApplication(Long companyId, Long creator) {
        // The application name comes from the enum's name field, and the appid comes from the
        // sequence generator.
        OpenApplicationTypeEnum typeEnum = OpenApplicationTypeEnum.SAAS_APP;
        AutoOpenApplication autoOpenApplication = new AutoOpenApplication();
        autoOpenApplication.setName(typeEnum.name);
        autoOpenApplication.setAppid(sequenceGenerator.getOpenApplicationSequenceNumber());
        // The secret is 32 ASCII letters and digits drawn from the shared SecureRandom.
        autoOpenApplication.setSecret(RandomStringUtils.random(32, 0, 0, true, true, null, SECRET_RANDOM));
        autoOpenApplication.setCompanyId(companyId);
        autoOpenApplication.setCreator(creator);
        autoOpenApplication.setType(typeEnum.value);
        autoOpenApplication.setIsDeleted(IsDeletedEnum.NO.value);
        autoOpenApplication.setCreateTime(new Date());
        autoOpenApplication.setUpdateTime(new Date());
        // A full insert, not a selective one, so every column is written. The same object is
        // returned to the caller.
        autoOpenApplicationMapper.insert(autoOpenApplication);
        return autoOpenApplication;
    }
}
