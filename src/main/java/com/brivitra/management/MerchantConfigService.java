/*
 * Contract for setting a merchant's refund configuration and listing configuration entries.
 */
package com.brivitra.management;

import com.brivitra.management.command.RefundConfigCommand;
import com.brivitra.management.dto.ConfigListDTO;

import java.util.List;

public interface MerchantConfigService {

    void refundConfig(RefundConfigCommand command);

    List<ConfigListDTO> list();
}
