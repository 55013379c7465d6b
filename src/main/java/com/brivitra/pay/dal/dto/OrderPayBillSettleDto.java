/*
 * An AutoOrderBill with agent and sub-agent ids, returned by the pay settle select.
 */
package com.brivitra.pay.dal.dto;

import com.brivitra.pay.dao.model.AutoOrderBill;
import lombok.Data;

@Data
public class OrderPayBillSettleDto extends AutoOrderBill {

    private Long agentId;

    private Long subAgentId;
}
