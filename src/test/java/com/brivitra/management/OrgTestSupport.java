/*
 * Base class for the service tests; it logs in by filling StaffThreadLocalUtils and builds
 * organisations through the real add flows. The add flows act as whoever is logged in, so a test
 * runs isvLogin, addAgent, then loginAs on the agent's name, then addMerchant, and logs in as that
 * merchant if needed; merchantLogin does this whole chain. fill and phone give each command its
 * own name, username and phone, so the later lookup by name finds one company. sms reads codes
 * back from the cache, which needs a login set first. Before each test, every system level gets an
 * admin role if it has none.
 */
package com.brivitra.management;

import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.magellan.constant.MageIsAdminEnum;
import com.brivitra.magellan.service.MageRoleService;
import com.brivitra.management.command.AgentAddCommand;
import com.brivitra.management.command.MerchantAddCommand;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoMerchantMapper;
import com.brivitra.management.dao.AutoRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoAgentExample;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoCompanyExample;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dao.model.AutoMerchantExample;
import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffExample;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.dto.LoginStaffDTO;
import com.brivitra.util.CacheUtils;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Logs callers in as StaffSecurityAspect does (a LoginStaffDTO and a view range in
 * StaffThreadLocalUtils, filled as the login fills them) and makes organisations through the jobs.
 */
@SpringBootTest
abstract class OrgTestSupport {

    @Autowired
    protected AgentService agentService;
    @Autowired
    protected MerchantService merchantService;
    @Autowired
    protected CacheUtils cacheUtils;
    @Autowired
    protected AutoStaffMapper autoStaffMapper;
    @Autowired
    protected AutoAgentMapper autoAgentMapper;
    @Autowired
    protected AutoCompanyMapper autoCompanyMapper;
    @Autowired
    protected AutoRoleMapper autoRoleMapper;
    @Autowired
    private AutoMerchantMapper autoMerchantMapper;
    @Autowired
    private MageRoleService mageRoleService;

    /**
     * The add flows give each new admin the oldest admin role of its level.
     */
    @BeforeEach
    void adminRoles() {
        for (SystemLevelEnum level : SystemLevelEnum.values()) {
            // Inserts a role only when the level has no admin role yet, so repeated tests reuse
            // the existing one instead of adding more.
            if (mageRoleService.get(level.value, MageIsAdminEnum.YES).isEmpty()) {
                role(level.value, MageIsAdminEnum.YES.value);
            }
        }
    }

    /**
     * Non-admin roles made here give StaffServiceTest a role id of the requested level for new
     * staff.
     */
    protected AutoRole role(Byte level, Byte isAdmin) {
        AutoRole role = new AutoRole();
        role.setName("role " + level);
        role.setIsAdmin(isAdmin);
        role.setSystemLevel(level);
        autoRoleMapper.insertSelective(role);
        return role;
    }

    protected static String phone() {
        // nextInt(90000000) yields 0 to 89999999; adding 10000000 keeps it at exactly eight
        // digits, so every number has 11 digits, e.g. 5 gives "13910000005".
        return "139" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
    }

    /** Fills the writable fields a command of the org jobs has, with fresh name, username and phone. */
    protected static <T> T fill(T command) {
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(command);
        // Base-36 nanoTime makes a short suffix that differs between calls as the clock moves on,
        // e.g. 1295 becomes "zz".
        String u = Long.toString(System.nanoTime(), 36);
        // One map serves every org command; contactSex is a Byte and serviceRate a BigDecimal so
        // the wrapper can set them without conversion.
        Map.of("name", "org " + u, "username", "u" + u, "contacts", "Li", "contactPhone", phone(), "contactSex", (byte) 1,
                "province", "310000", "city", "310100", "district", "310101", "address", "1 Road", "serviceRate", new BigDecimal("0.0030"))
                .forEach((k, v) -> {
                    // Skipping properties a command lacks lets agent, merchant and store commands
                    // share the map without a failed set on a missing field.
                    if (w.isWritableProperty(k)) {
                        w.setPropertyValue(k, v);
                    }
                });
        return command;
    }

    /** Sends the SMS code of this type to the phone through the service and reads it back from Redis. */
    protected String sms(BiConsumer<String, String> senSmsCode, String type, String phone) {
        senSmsCode.accept(type, phone);
        // Key is type, phone and platform, e.g. "agent:add", phone 13912345678 and platform 0 give
        // "CACHE:SMSCODE:agent:add:13912345678:0"; the platform comes from the current login.
        return cacheUtils.get("CACHE:SMSCODE:" + type + ":" + phone + ":" + StaffThreadLocalUtils.getLoginStaffDTO().getPlatform());
    }

    /**
     * The login is thread-local, so it holds only on the test's thread and stays until the next
     * call replaces it.
     */
    protected static LoginStaffDTO login(LoginStaffDTO staff, MageViewRangeEnum range) {
        StaffThreadLocalUtils.setLoginStaffDTO(staff);
        StaffThreadLocalUtils.setViewRange(range);
        return staff;
    }

    /** A staff member of a fresh operator (ISV). */
    protected static LoginStaffDTO isvLogin() {
        LoginStaffDTO staff = new LoginStaffDTO();
        // One random id below 2^40 serves as staff, company and ISV id, so each call stands for a
        // new operator with no rows behind it.
        staff.setStaffId(ThreadLocalRandom.current().nextLong(1L << 40));
        staff.setCompanyId(staff.getStaffId());
        staff.setIsvId(staff.getStaffId());
        staff.setSystemLevel(SystemLevelEnum.ISV.value);
        staff.setPlatform((byte) 0);
        return login(staff, MageViewRangeEnum.COMPANY_ALL);
    }

    /** The admin of the company with this name, logged in as the login fills it. */
    protected LoginStaffDTO loginAs(String companyName, MageViewRangeEnum range) {
        AutoCompanyExample example = new AutoCompanyExample();
        example.createCriteria().andNameEqualTo(companyName);
        // fill gives names that differ per call, so one company matches; get(0) throws if none
        // does.
        AutoCompany company = autoCompanyMapper.selectByExample(example).get(0);
        AutoStaff admin = admin(company.getId());
        LoginStaffDTO staff = new LoginStaffDTO();
        staff.setStaffId(admin.getId());
        staff.setCompanyId(company.getId());
        staff.setIsAdmin(admin.getIsAdmin());
        staff.setPlatform(admin.getPlatform());
        staff.setSystemLevel(company.getSystemLevel());
        // A merchant's ISV, agent and sub-agent ids come from its merchant row; any other level
        // reads them from its own agent row.
        if (SystemLevelEnum.MERCHANT.value.equals(company.getSystemLevel())) {
            AutoMerchantExample merchants = new AutoMerchantExample();
            merchants.createCriteria().andCompanyIdEqualTo(company.getId());
            AutoMerchant merchant = autoMerchantMapper.selectByExample(merchants).get(0);
            staff.setIsvId(merchant.getIsvId());
            staff.setAgentId(merchant.getAgentId());
            staff.setSubAgentId(merchant.getSubAgentId());
            staff.setMerchantId(merchant.getId());
        } else {
            AutoAgent agent = agentOf(company.getId());
            staff.setIsvId(agent.getIsvId());
            // For an AGENT company its own row id is the agent id; for a sub-agent the parent
            // comes from agentId and its own id becomes subAgentId, which is null for other
            // levels.
            staff.setAgentId(SystemLevelEnum.AGENT.value.equals(company.getSystemLevel()) ? agent.getId() : agent.getAgentId());
            staff.setSubAgentId(SystemLevelEnum.SUB_AGENT.value.equals(company.getSystemLevel()) ? agent.getId() : null);
        }
        return login(staff, range);
    }

    protected AutoStaff admin(Long companyId) {
        AutoStaffExample example = new AutoStaffExample();
        example.createCriteria().andCompanyIdEqualTo(companyId).andIsAdminEqualTo((byte) 1);
        // The company admin is the staff row with isAdmin 1; the first match is taken.
        return autoStaffMapper.selectByExample(example).get(0);
    }

    protected AutoAgent agentOf(Long companyId) {
        AutoAgentExample example = new AutoAgentExample();
        example.createCriteria().andCompanyIdEqualTo(companyId);
        return autoAgentMapper.selectByExample(example).get(0);
    }

    /** Adds an agent as the logged-in ISV staff; returns the command. */
    protected AgentAddCommand addAgent() {
        AgentAddCommand command = fill(new AgentAddCommand());
        // The code is read before add because the command must carry it, and it is sent to the
        // command's own contact phone.
        command.setSmsCode(sms(agentService::senSmsCode, "agent:add", command.getContactPhone()));
        agentService.add(command);
        return command;
    }

    /** Adds a merchant as the logged-in agent staff; returns the command. */
    protected MerchantAddCommand addMerchant() {
        MerchantAddCommand command = fill(new MerchantAddCommand());
        command.setSmsCode(sms(merchantService::senSmsCode, "merchant:add", command.getContactPhone()));
        merchantService.add(command);
        return command;
    }

    /** A fresh ISV's new agent, then that agent's new merchant, logged in as the merchant admin. */
    protected LoginStaffDTO merchantLogin(MageViewRangeEnum range) {
        isvLogin();
        // The agent admin must be logged in, since addMerchant adds the merchant as the current
        // login.
        loginAs(addAgent().getName(), MageViewRangeEnum.COMPANY_ALL);
        return loginAs(addMerchant().getName(), range);
    }
}
