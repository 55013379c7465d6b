/*
 * Checks the chat URL built for a staff of an agent company. The test writes an ISV, an agent
 * company and a staff through the mappers, and puts a matching login with the ISV id on the
 * thread. It then reads the customer id and the JSON extra parameter back out of the URL.
 */
package com.brivitra.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoIsvMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoIsv;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ChatUrlServiceTest {

    @Autowired
    private ChatUrlService chatUrlService;
    @Autowired
    private AutoCompanyMapper companyMapper;
    @Autowired
    private AutoStaffMapper staffMapper;
    @Autowired
    private AutoIsvMapper isvMapper;

    @AfterEach
    void logout() {
        StaffThreadLocalUtils.removeLoginStaffDTO();
    }

    @Test
    void anAgentsStaffGetsAChatUrlNamingItsIsv() {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        AutoIsv isv = new AutoIsv();
        isv.setName("isv " + tag);
        isvMapper.insertSelective(isv);
        AutoCompany company = new AutoCompany();
        company.setName("agent " + tag);
        company.setSystemLevel(SystemLevelEnum.AGENT.value);
        companyMapper.insertSelective(company);
        AutoStaff staff = new AutoStaff();
        staff.setCompanyId(company.getId());
        staff.setUsername("u" + tag);
        // The URL's customerId is expected to be the staff number, not the username.
        staff.setStaffNum("s" + tag);
        staff.setCreateTime(new Date());
        staffMapper.insertSelective(staff);
        LoginStaffDTO login = new LoginStaffDTO();
        login.setStaffId(staff.getId());
        login.setCompanyId(company.getId());
        login.setSystemLevel(SystemLevelEnum.AGENT.value);
        // The ISV named in the URL is linked only through this id on the login; the company row
        // has no ISV link.
        login.setIsvId(isv.getId());
        StaffThreadLocalUtils.setLoginStaffDTO(login);

        String url = chatUrlService.getUrl();
        // The trailing & in the match stops a longer customer id from passing.
        assertTrue(url.contains("model=JB&customerId=s" + tag + "&"), url);
        // Everything after "&extra=" (7 characters) up to the end is taken, so extra must be the
        // last parameter; it is URL-decoded as UTF-8 and parsed as a JSON object.
        JSONObject extra = JSON.parseObject(URLDecoder.decode(url.substring(url.indexOf("&extra=") + 7), StandardCharsets.UTF_8));
        assertEquals("isv " + tag, extra.getString("higherCompany"));
        // The level text the service is expected to write for an agent-level company.
        assertEquals("运营商", extra.getString("level"));
        assertEquals("u" + tag, extra.getString("username"));
    }
}
