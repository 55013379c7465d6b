/*
 * Holds the logged-in staff and view range for the current thread in two static slots, which
 * deleteLoginInfo clears together.
 */
package com.brivitra.security.cache;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.security.dto.LoginStaffDTO;

public class StaffThreadLocalUtils {

    /**
     * Inheritable slots let a child thread start with the parent's value at the time it is
     * created; a later remove in the parent leaves the child's value in place.
     */
    private static final ThreadLocal<LoginStaffDTO> STAFFDTO_THREAD_LOCAL = new InheritableThreadLocal<>();
    private static final ThreadLocal<MageViewRangeEnum> STAFF_VIEW_RANGE_THREAD_LOCAL = new InheritableThreadLocal<>();

    public static LoginStaffDTO getLoginStaffDTO() {
        return STAFFDTO_THREAD_LOCAL.get();
    }

    public static void removeLoginStaffDTO() {
        STAFFDTO_THREAD_LOCAL.remove();
    }
    public static void setLoginStaffDTO(LoginStaffDTO loginStaffDTO) {
        STAFFDTO_THREAD_LOCAL.set(loginStaffDTO);
    }

    public static MageViewRangeEnum getViewRange() {
        return STAFF_VIEW_RANGE_THREAD_LOCAL.get();
    }
    public static void setViewRange(MageViewRangeEnum mageViewRangeEnum) {
        STAFF_VIEW_RANGE_THREAD_LOCAL.set(mageViewRangeEnum);
    }
    public static void removeViewRange() {
        STAFF_VIEW_RANGE_THREAD_LOCAL.remove();
    }
}
