/*
 * Tests the staff security aspect by calling a guard controller directly, with a mock request
 * bound to the thread. request() sets the URI and the Token header that the aspect reads. clear()
 * unbinds the request and both thread-locals after each test, so no login or view range leaks into
 * the next test.
 */
package com.brivitra.security.aspect;

import static com.brivitra.security.SecurityFixture.PASSWORD;
import static com.brivitra.security.SecurityFixture.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.management.GuardTestController;
import com.brivitra.management.dao.AutoStaffMapper;
import com.brivitra.management.dao.model.AutoStaff;
import com.brivitra.security.SecurityFixture;
import com.brivitra.security.StaffLoginService;
import com.brivitra.security.cache.StaffThreadLocalUtils;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest
class StaffSecurityAspectTest {

    @Autowired private GuardTestController controller;
    @Autowired private StaffLoginService staffLoginService;
    @Autowired private SecurityFixture fixture;
    @Autowired private AutoStaffMapper staffMapper;

    @AfterEach
    void clear() {
        RequestContextHolder.resetRequestAttributes();
        StaffThreadLocalUtils.removeLoginStaffDTO();
        StaffThreadLocalUtils.removeViewRange();
    }

    private void request(String uri, String token) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
        if (token != null) {
            request.addHeader("Token", token);
        }
        // Binding the mock request to the current thread lets code under the aspect find the
        // request without a servlet container.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    private String token(AutoStaff staff) {
        // Logs in without setting the thread-local, so any login the controller sees was set by
        // the aspect.
        return staffLoginService.login(fixture.command(staff.getUsername(), PASSWORD)).getToken();
    }

    @Test
    void aLiveTokenRunsTheCallWithItsLoginAndViewRange() {
        AutoStaff staff = fixture.staff();
        String token = token(staff);
        // The fixture's interface URL ("/agent/list-" plus the tag) is expected to give SELF_ALL,
        // and any other URL is expected to fall back to SELF.
        request("/agent/list-" + staff.getUsername().substring(1), token);
        assertEquals(staff.getId() + ":SELF_ALL", controller.whoAmI());
        request("/agent/other", token);
        assertEquals(staff.getId() + ":SELF", controller.whoAmI());
    }

    @Test
    void noLiveTokenIsRefusedUnlessNotLogin() {
        request("/agent/list", null);
        assertCode("00000003", controller::whoAmI);
        // open() is expected to succeed without a token, while whoAmI() is refused with the same
        // code that an unknown token gets.
        assertEquals("open", controller.open());
        request("/agent/list", "expired-token");
        assertCode("00000003", controller::whoAmI);
    }

    @Test
    void aDisabledStaffIsRefused() {
        AutoStaff staff = fixture.staff();
        String token = token(staff);
        // The token stays in the cache and only the staff row changes; the refusal code differs
        // from the 00000004 that a disabled staff gets at login.
        staff.setIsDisabled((byte) 1);
        staffMapper.updateByPrimaryKeySelective(staff);
        request("/agent/list", token);
        assertCode("00000019", controller::whoAmI);
    }
}
