/*
 * Runs StaffLoginService end to end against the database and Redis, using accounts from
 * SecurityFixture. It covers the cached login state, terminal tracking, the wrong-password and
 * captcha path, disabled accounts, the forgotten-password chain, password changes and personal
 * info. Steps that need a current staff first put the login on the thread-local, through
 * fixture.login or by hand. clearLogin removes that login after each test.
 */
package com.brivitra.security.impl;

import static com.brivitra.security.SecurityFixture.PASSWORD;
import static com.brivitra.security.SecurityFixture.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.microservice.riskcontrol.data.captcha.dto.CaptchaImageDTO;
import com.brivitra.security.SecurityFixture;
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
import com.brivitra.security.dto.LoginTerminalDTO;
import com.brivitra.security.dto.PersonalInfoDTO;
import com.brivitra.security.dto.PrivilegeDTO;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class StaffLoginServiceImplTest {

    @Autowired private StaffLoginService service;
    @Autowired private SecurityFixture fixture;
    @Autowired private LoginCache loginCache;
    @Autowired private AutoStaffMapper staffMapper;
    @Autowired private StringRedisTemplate redis;

    @AfterEach
    void clearLogin() {
        StaffThreadLocalUtils.removeLoginStaffDTO();
    }

    @Test
    void loginKeepsMenusPrivilegesAndViewRangesUntilLogout() {
        AutoStaff staff = fixture.staff();
        LoginDTO login = service.login(fixture.command(staff.getUsername(), PASSWORD));
        assertEquals((byte) 1, login.getIsNeedEditPassword());

        LoginStaffDTO info = loginCache.getLoginInfo(login.getToken());
        assertEquals(staff.getId(), info.getStaffId());
        assertNotNull(info.getAgentId());
        assertEquals("root", info.getMenuDTOList().get(0).getTitle());
        assertEquals("child", info.getMenuDTOList().get(0).getSubs().get(0).getTitle());
        String component = "c" + staff.getUsername().substring(1);
        // Only f0 is expected because the fixture hides f1; the component keeps its plain code and
        // the field is keyed as component:field.
        assertEquals(Map.of(component, "component", component + ":f0", "field"),
                info.getPrivilegeList().stream().collect(Collectors.toMap(PrivilegeDTO::getCode, PrivilegeDTO::getType)));
        // Keyed by the interface URL; the levels 12 and 11 that the fixture attached come back
        // joined in ascending order.
        assertEquals(Map.of("/agent/list-" + staff.getUsername().substring(1), "11:12"), info.getComponentHasViewRangeMap());

        // logout acts on the current login, so the cached info is put on the thread first;
        // afterwards the token no longer resolves.
        StaffThreadLocalUtils.setLoginStaffDTO(info);
        service.logout();
        assertNull(loginCache.getLoginInfo(login.getToken()));
    }

    @Test
    void loginFromADeviceIsListedAmongTheStaffsLiveTerminalsByItsName() {
        AutoStaff staff = fixture.staff();
        LoginCommand command = fixture.command(staff.getUsername(), PASSWORD);
        command.setLoginTerminalSequenceNum("T" + staff.getUsername());
        command.setLoginTerminalName("front desk phone");
        service.login(command);
        LoginTerminalDTO terminal = loginCache.getStaffLoginTerminal(staff.getId()).get(0);
        // The terminal sent with the login comes back as a registration id and name; get(0) relies
        // on this new staff having only that one login.
        assertEquals("T" + staff.getUsername() + " front desk phone", terminal.getRegistrationId() + " " + terminal.getRegistrationName());
    }

    @Test
    void threeWrongPasswordsThenOnlyWithCaptcha() throws Exception {
        AutoStaff staff = fixture.staff();
        LoginCommand wrong = fixture.command(staff.getUsername(), "wrong");
        assertCode("00000001", () -> service.login(wrong));
        assertCode("00000001", () -> service.login(wrong));
        // The first two wrong passwords give 00000001 and the third gives 00000009. After that,
        // even the right password is refused with 00000002 while no sig is sent.
        assertCode("00000009", () -> service.login(wrong));
        LoginCommand right = fixture.command(staff.getUsername(), PASSWORD);
        right.setSessionId(UUID.randomUUID().toString());
        assertCode("00000002", () -> service.login(right));

        CaptchaImageDTO image = service.captcha(right.getSessionId());
        // ImageIO.read returns null for bytes it cannot read as an image, so this checks that the
        // decoded Base64 payload is a readable picture.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getImage()))));
        ValidCaptchaCodeCommand typo = new ValidCaptchaCodeCommand();
        typo.setSessionId(right.getSessionId());
        typo.setToken(image.getToken());
        typo.setCode("0000");
        // The guessed code "0000" is expected to fail with 0000018, and a sig that was never
        // issued gets the same 00000002 as no sig at all.
        assertCode("0000018", () -> service.validCaptchaCode(typo));
        right.setSig("not-a-sig");
        assertCode("00000002", () -> service.login(right));

        // A sig from a correctly typed captcha of the same session lets the right password
        // through.
        right.setSig(fixture.captchaSig(right.getSessionId()));
        assertNotNull(service.login(right).getToken());
    }

    @Test
    void disabledStaffCannotLogIn() {
        AutoStaff staff = fixture.staff();
        staff.setIsDisabled((byte) 1);
        staffMapper.updateByPrimaryKeySelective(staff);
        assertCode("00000004", () -> service.login(fixture.command(staff.getUsername(), PASSWORD)));
    }

    @Test
    void forgottenPasswordIsResetWithCaptchaAndSmsCodeOfThatAccountOnly() {
        AutoStaff staff = fixture.staff();
        SearchPhoneCommand search = new SearchPhoneCommand();
        search.setUsername(staff.getUsername());
        search.setPlatform((byte) 0);
        search.setSessionId(UUID.randomUUID().toString());
        search.setSig(fixture.captchaSig(search.getSessionId()));
        // The phone is masked as its first three digits, four stars, and everything from index 7
        // on; "13923456789" becomes "139****6789".
        assertEquals(staff.getPhone().substring(0, 3) + "****" + staff.getPhone().substring(7), service.getPhone(search));
        // Reusing the same sig fails, so each captcha sig works for one lookup only.
        assertCode("0000018", () -> service.getPhone(search));

        SendSmsCodeCommand send = new SendSmsCodeCommand();
        send.setUsername(staff.getUsername());
        send.setPlatform((byte) 0);
        service.sendSmsCode(send);
        // The sent code is read back from Redis under a key built from the username, the phone and
        // platform 0.
        String code = redis.opsForValue().get("CACHE:SMSCODE:CACHE:FORGETPASSWORDCODE:" + staff.getUsername() + ":" + staff.getPhone() + ":0");
        ValidSmsCodeCommand valid = new ValidSmsCodeCommand();
        valid.setUsername(staff.getUsername());
        valid.setPlatform((byte) 0);
        // Picks a code that surely differs from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        valid.setSmsCode(code.equals("0000") ? "1111" : "0000");
        assertCode("00000006", () -> service.validSmsCode(valid));
        valid.setSmsCode(code);

        ResetPasswordCommand reset = new ResetPasswordCommand();
        reset.setUsername(staff.getUsername());
        reset.setPlatform((byte) 0);
        // A correct SMS code yields the sig that the reset needs.
        reset.setSig(service.validSmsCode(valid));
        reset.setSmsCode(code);
        reset.setPassword("Reset-5678");
        // With another new staff's username, the same sig and code fail with 00000005, so they
        // reset only the account they were issued for.
        reset.setUsername(fixture.staff().getUsername());
        assertCode("00000005", () -> service.resetPassword(reset));
        reset.setUsername(staff.getUsername());
        service.resetPassword(reset);
        assertNotNull(service.login(fixture.command(staff.getUsername(), "Reset-5678")).getToken());
    }

    @Test
    void ownAndFirstLoginPasswordChanges() {
        AutoStaff staff = fixture.staff();
        fixture.login(staff.getUsername(), PASSWORD);
        // Skipping clears the flag in the database, and a first-login reset is then refused with
        // 00000008.
        service.loginSkipResetPassword();
        assertEquals((byte) 0, staffMapper.selectByPrimaryKey(staff.getId()).getIsNeedEditPassword());
        assertCode("00000008", () -> service.loginResetPassword("First-1"));

        // With the flag set again, one first-login reset succeeds; skipping afterwards is refused
        // with the same 00000008.
        staff.setIsNeedEditPassword((byte) 1);
        staffMapper.updateByPrimaryKeySelective(staff);
        service.loginResetPassword("First-1");
        assertCode("00000008", service::loginSkipResetPassword);

        EditPasswordCommand edit = new EditPasswordCommand();
        edit.setOldPassword("First-1");
        edit.setNewPassword("First-1");
        // A new password equal to the old one gives 00000011. Once the password is Second-2,
        // repeating the command fails with 00000007, because First-1 is no longer current.
        assertCode("00000011", () -> service.editPassword(edit));
        edit.setNewPassword("Second-2");
        service.editPassword(edit);
        assertCode("00000007", () -> service.editPassword(edit));
        assertNotNull(service.login(fixture.command(staff.getUsername(), "Second-2")).getToken());
    }

    @Test
    void personalInfoShowsStaffCompanyFeeAndRole() {
        AutoStaff staff = fixture.staff();
        fixture.login(staff.getUsername(), PASSWORD);
        PersonalInfoDTO info = service.personalInfo();
        assertEquals(staff.getName(), info.getStaffName());
        assertEquals("company " + staff.getUsername().substring(1), info.getCompanyName());
        // The fixture's company phone 13812345678 comes back masked, and the agent's rate 0.6000
        // comes back as "0.6".
        assertEquals("138****5678", info.getContactPhone());
        assertEquals("0.6", info.getServiceFee());
        assertEquals("role " + staff.getUsername().substring(1), info.getRoleName());
    }
}
