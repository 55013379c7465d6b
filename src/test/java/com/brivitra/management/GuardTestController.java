package com.brivitra.management;

import com.brivitra.security.NotLogin;
import com.brivitra.security.cache.StaffThreadLocalUtils;

import org.springframework.stereotype.Component;

/**
 * A back-office controller for the request guard's test: a bean whose name ends in Controller in
 * the management package, with no routes.
 */
@Component
public class GuardTestController {

    /** The login staff and view range the guard set. */
    public String whoAmI() {
        return StaffThreadLocalUtils.getLoginStaffDTO().getStaffId() + ":" + StaffThreadLocalUtils.getViewRange();
    }

    @NotLogin
    public String open() {
        return "open";
    }
}
