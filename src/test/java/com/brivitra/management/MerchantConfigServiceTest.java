/*
 * Checks a merchant's refund-verification switch through MerchantConfigService.
 */
package com.brivitra.management;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivitra.magellan.annotation.MageViewRangeEnum;
import com.brivitra.management.command.RefundConfigCommand;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MerchantConfigServiceTest extends OrgTestSupport {

    @Autowired
    private MerchantConfigService merchantConfigService;

    /**
     * Sorting the key=value pairs makes the result independent of the list's order.
     */
    private String values() {
        return merchantConfigService.list().stream().map(c -> c.getKey() + "=" + c.getValue()).sorted().collect(Collectors.joining(","));
    }

    @Test
    void aMerchantTurnsOnRefundVerification() {
        merchantLogin(MageViewRangeEnum.COMPANY_ALL);
        assertEquals("isDisabled=0,isInit=0", values());
        RefundConfigCommand command = new RefundConfigCommand();
        command.setIsDisabled((byte) 1);
        merchantConfigService.refundConfig(command);
        // refundConfig stores the switch and also marks the config as set up, so both values go
        // from 0 to 1.
        assertEquals("isDisabled=1,isInit=1", values());
    }
}
