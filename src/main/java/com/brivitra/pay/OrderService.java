/*
 * Declares per-order lookups of pay details and refund details, keyed by order id.
 */
package com.brivitra.pay;

import com.brivitra.datacenter.dto.OrderPayInfoDTO;
import com.brivitra.datacenter.dto.OrderRefundInfoDTO;

public interface OrderService {

	OrderPayInfoDTO orderPayDetail(Long orderId);

	OrderRefundInfoDTO orderRefundDetail(Long orderId);

}
