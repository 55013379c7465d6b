/*
 * Builds a complete agent-side account for the security tests through the generated mappers, then
 * drives the login service the way a client would. staff() writes the rows in dependency order,
 * because each insert fills in the generated id that later rows point to. The returned staff
 * carries the random 8-character tag, and tests get it back with getUsername().substring(1) to
 * rebuild the component code or the interface URL. command(), login() and captchaSig() share the
 * login service, the login cache and Redis. login() leaves the login on the calling thread, so the
 * caller must remove it afterwards.
 */
package com.brivitra.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.config.dao.AutoViewRangeMapper;
import com.brivitra.config.dao.model.AutoViewRange;
import com.brivitra.constant.StatusEnum;
import com.brivitra.constant.SystemLevelEnum;
import com.brivitra.constant.TerminalEnum;
import com.brivitra.management.dao.AutoAgentMapper;
import com.brivitra.management.dao.AutoCompanyMapper;
import com.brivitra.management.dao.AutoRoleMapper;
import com.brivitra.management.dao.AutoStaffHasRoleMapper;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoAgent;
import com.brivitra.management.dao.model.AutoCompany;
import com.brivitra.management.dao.model.AutoRole;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.management.dao.model.AutoStaffHasRole;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.security.cache.LoginCache;
import com.brivitra.security.cache.StaffThreadLocalUtils;
import com.brivitra.security.command.LoginCommand;
import com.brivitra.security.command.ValidCaptchaCodeCommand;
import com.brivitra.security.dao.AutoComponentMapper;
import com.brivitra.security.dao.AutoFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasFieldMapper;
import com.brivitra.security.dao.AutoInterfaceInRoleHasViewRangeMapper;
import com.brivitra.security.dao.AutoInterfaceMapper;
import com.brivitra.security.dao.AutoMenuMapper;
import com.brivitra.security.dao.AutoRoleHasComponentMapper;
import com.brivitra.security.dao.model.AutoComponent;
import com.brivitra.security.dao.model.AutoField;
import com.brivitra.security.dao.model.AutoInterface;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasField;
import com.brivitra.security.dao.model.AutoInterfaceInRoleHasViewRange;
import com.brivitra.security.dao.model.AutoMenu;
import com.brivitra.security.dao.model.AutoRoleHasComponent;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Test rows made through the mappers: an agent company and its agent, a role with a menu tree, a
 * component, two fields of one interface (the second hidden) and the view ranges 11 and 12 on
 * that interface, and a staff holding the role; logins of it, and the sigs of the captcha.
 */
@Component
public class SecurityFixture {

    /**
     * Plain text of every fixture staff's password; staff() stores only its MD5 hex digest, while
     * command() sends this text Base64-encoded.
     */
    public static final String PASSWORD = "Pass-1234";

    @Autowired private AutoCompanyMapper companyMapper;
    @Autowired private AutoAgentMapper autoAgentMapper;
    @Autowired private AutoRoleMapper roleMapper;
    @Autowired private AutoStaffMapper staffMapper;
    @Autowired private AutoStaffHasRoleMapper staffHasRoleMapper;
    @Autowired private AutoMenuMapper autoMenuMapper;
    @Autowired private AutoComponentMapper componentMapper;
    @Autowired private AutoRoleHasComponentMapper roleHasComponentMapper;
    @Autowired private AutoInterfaceMapper interfaceMapper;
    @Autowired private AutoFieldMapper fieldMapper;
    @Autowired private AutoInterfaceInRoleHasFieldMapper roleFieldMapper;
    @Autowired private AutoViewRangeMapper viewRangeMapper;
    @Autowired private AutoInterfaceInRoleHasViewRangeMapper roleViewRangeMapper;
    /**
     * Used by login() and captchaSig(); Redis is read directly to learn the captcha code the
     * service stored.
     */
    @Autowired private StaffLoginService staffLoginService;
    @Autowired private LoginCache loginCache;
    @Autowired private StringRedisTemplate redis;

    /** The staff; its username is "u" and the component code "c" plus the same 8 characters. */
    public AutoStaff staff() {
        // Eight characters of a random UUID tag every row of one call, so repeated calls rarely
        // collide on names, usernames or URLs.
        String u = UUID.randomUUID().toString().substring(0, 8);
        AutoCompany company = new AutoCompany();
        company.setName("company " + u);
        company.setSystemLevel(SystemLevelEnum.AGENT.value);
        company.setContactPhone("13812345678");
        // The insert fills company.getId(), which the agent, role and staff rows below all refer
        // to, so it has to come first.
        companyMapper.insertSelective(company);
        AutoAgent agent = new AutoAgent();
        agent.setCompanyId(company.getId());
        agent.setStatus(StatusEnum.AUDIT_SUCCESS.value);
        agent.setServiceRate(new BigDecimal("0.6000"));
        // The login test expects a non-null agent id for this staff, and the personal-info test
        // expects this rate back as "0.6".
        autoAgentMapper.insertSelective(agent);
        AutoRole role = new AutoRole();
        role.setDescName("role " + u);
        role.setCompanyId(company.getId());
        role.setSystemLevel(SystemLevelEnum.AGENT.value);
        roleMapper.insertSelective(role);
        AutoStaff staff = new AutoStaff();
        staff.setCompanyId(company.getId());
        // Platform 0 is the same value that command() and the forgotten-password commands send.
        staff.setPlatform((byte) 0);
        staff.setUsername("u" + u);
        staff.setPassword(DigestUtils.md5Hex(PASSWORD));
        // Derives an 11-digit phone from the tag: the int hash modulo 100000000 lies between
        // -99999999 and 99999999, Math.abs makes it non-negative, and %08d pads it to eight
        // digits. A hash of -123456789 gives -23456789, which becomes "13923456789".
        staff.setPhone(String.format("139%08d", Math.abs(u.hashCode() % 100000000L)));
        staff.setName("staff " + u);
        // The login tests expect 1 back from this staff's first login.
        staff.setIsNeedEditPassword((byte) 1);
        staffMapper.insertSelective(staff);
        AutoStaffHasRole staffHasRole = new AutoStaffHasRole();
        staffHasRole.setStaffId(staff.getId());
        staffHasRole.setRoleId(role.getId());
        staffHasRoleMapper.insertSelective(staffHasRole);

        // A root menu with parent id 0 and one child under it; the login test expects this pair
        // back as one root whose subs hold the child.
        AutoMenu root = menu(role.getId(), 0L, "root");
        menu(role.getId(), root.getId(), "child");
        AutoComponent component = new AutoComponent();
        component.setCode("c" + u);
        componentMapper.insertSelective(component);
        AutoRoleHasComponent roleHasComponent = new AutoRoleHasComponent();
        roleHasComponent.setRoleId(role.getId());
        roleHasComponent.setComponentId(component.getId());
        roleHasComponentMapper.insertSelective(roleHasComponent);
        AutoInterface anInterface = new AutoInterface();
        anInterface.setUrl("/agent/list-" + u);
        interfaceMapper.insertSelective(anInterface);
        // Runs for i = 0 and 1. Field f0 is visible and f1 is hidden (isHidden = i), and the
        // view-range levels are 12, then 11 (12 - i). The login test expects only f0 among the
        // privileges and the levels as "11:12".
        for (byte i = 0; i < 2; i++) {
            AutoField field = new AutoField();
            field.setCode("f" + i);
            field.setInterfaceId(anInterface.getId());
            fieldMapper.insertSelective(field);
            AutoInterfaceInRoleHasField roleField = new AutoInterfaceInRoleHasField();
            roleField.setRoleId(role.getId());
            roleField.setComponentId(component.getId());
            roleField.setInterfaceId(anInterface.getId());
            roleField.setFieldId(field.getId());
            roleField.setIsHidden(i);
            roleFieldMapper.insertSelective(roleField);
            AutoViewRange viewRange = new AutoViewRange();
            viewRange.setLevel((byte) (12 - i));
            viewRangeMapper.insertSelective(viewRange);
            AutoInterfaceInRoleHasViewRange roleViewRange = new AutoInterfaceInRoleHasViewRange();
            roleViewRange.setRoleId(role.getId());
            roleViewRange.setComponentId(component.getId());
            roleViewRange.setInterfaceId(anInterface.getId());
            roleViewRange.setViewRangeId(viewRange.getId());
            roleViewRangeMapper.insertSelective(roleViewRange);
        }
        return staff;
    }

    /**
     * Inserts one menu of the role for the BCRM web terminal under parent pId, and returns it with
     * its generated id so children can point to it.
     */
    private AutoMenu menu(Long roleId, Long pId, String name) {
        AutoMenu menu = new AutoMenu();
        menu.setpId(pId);
        menu.setName(name);
        menu.setRoleId(roleId);
        menu.setTerminalId((long) TerminalEnum.BCRM_WEB.value);
        autoMenuMapper.insertSelective(menu);
        return menu;
    }

    /** A web login of the BCRM platform, Base64-encoded as the client sends it. */
    public LoginCommand command(String username, String password) {
        LoginCommand command = new LoginCommand();
        command.setUsername(Base64.getEncoder().encodeToString(username.getBytes()));
        command.setPassword(Base64.getEncoder().encodeToString(password.getBytes()));
        command.setPlatform((byte) 0);
        command.setTerminal(TerminalEnum.BCRM_WEB.value);
        return command;
    }

    /** Logs in and sets the login context as the request guard does; returns the token. */
    public String login(String username, String password) {
        // The thread-local is set from the cache entry this login just wrote, so service methods
        // that read the current staff work on this thread.
        String token = staffLoginService.login(command(username, password)).getToken();
        StaffThreadLocalUtils.setLoginStaffDTO(loginCache.getLoginInfo(token));
        return token;
    }

    /** A sig of the session's captcha, typed with the code the image shows. */
    public String captchaSig(String sessionId) {
        CaptchaImageDTO image = staffLoginService.captcha(sessionId);
        ValidCaptchaCodeCommand command = new ValidCaptchaCodeCommand();
        command.setSessionId(sessionId);
        command.setToken(image.getToken());
        // The code is read from Redis under CAPTCHA:<sessionId>:<token>, so this works only while
        // the service keeps that key layout.
        command.setCode(redis.opsForValue().get("CAPTCHA:" + sessionId + ":" + image.getToken()));
        // The returned sig is what getPhone and a captcha-gated login accept; the tests show that
        // a sig is refused on its second use.
        return staffLoginService.validCaptchaCode(command);
    }

    public static void assertCode(String code, Executable executable) {
        // Passes only if the call throws BaseException or a subclass with this code; a call that
        // returns normally fails inside assertThrows.
        assertEquals(code, assertThrows(BaseException.class, executable).getCode());
    }
}
