/*
 * Contract for merchant accounts, covering condition-based listing, lookup and detail views,
 * creation, edits, password reset, and enable and disable. It also exposes the logged-in staff's
 * info and a MageViewRangeEnum view range, neither of which takes input from the caller.
 */
package com.brivitra.management;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.MerchantAddCommand;
import com.brivitra.management.command.MerchantEditCommand;
import com.brivitra.management.command.MerchantResetPasswordCommand;
import com.brivitra.management.dal.condition.MerchantListCondition;
import com.brivitra.management.dal.dto.MerchantInfoDTO;
import com.brivitra.management.dao.model.AutoMerchant;
import com.brivitra.management.dto.MerchantListDTO;
import com.brivitra.security.dto.LoginStaffDTO;

/**
 * 商户服务
 */
public interface MerchantService {

    MerchantListDTO list(MerchantListCondition condition);

    AutoMerchant get(Long id);

    MerchantInfoDTO detail(Long id);

    /**
     * Unlike the other mutators, which return an AutoMerchant, add returns the new merchant's Long
     * id.
     */
    Long add(MerchantAddCommand command);

    AutoMerchant edit(MerchantEditCommand command);

    AutoMerchant resetPassword(MerchantResetPasswordCommand command);

    AutoMerchant disable(Long id);

    AutoMerchant enable(Long id);

    LoginStaffDTO getLoginStaffInfo();

    MageViewRangeEnum getViewRangeEnum();

    /**
     * The parameter order is type, then mobile, the same as the other services.
     */
    void senSmsCode(String type, String mobile);
}
