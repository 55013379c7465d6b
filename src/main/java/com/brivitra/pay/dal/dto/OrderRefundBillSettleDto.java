/*
 * A stored bill row plus the order id and the agent and sub-agent ids joined to it.
 */
package com.brivitra.pay.dal.dto;

import com.brivitra.pay.dao.model.AutoOrderBill;
import lombok.Data;

@Data
public class OrderRefundBillSettleDto extends AutoOrderBill {

    private Long orderId;

    private Long agentId;

    private Long subAgentId;
}
