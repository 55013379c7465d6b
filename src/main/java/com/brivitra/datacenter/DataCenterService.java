/*
 * Declares searches over pay orders and refunds. The list searches turn a condition into a summary
 * DTO. The searches by order or refund number return paged PageResponse results of query-list
 * DTOs. The two download methods write pay or refund list data into the servlet response instead
 * of returning it.
 */
package com.brivitra.datacenter;

import com.brivitra.datacenter.dal.condition.OrderPayListByIndexOrderNumberCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListCondition;
import com.brivitra.datacenter.dal.condition.OrderPayListDownloadCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListCondition;
import com.brivitra.datacenter.dal.condition.OrderRefundListDownloadCondition;
import com.brivitra.datacenter.dal.condition.RefundListByIndexRefundNumberCondition;
import com.brivitra.datacenter.dal.dto.OrderPayQueryListDTO;
import com.brivitra.datacenter.dal.dto.OrderRefundQueryListDTO;
import com.brivitra.datacenter.dto.OrderPayListDTO;
import com.brivitra.datacenter.dto.OrderRefundListDTO;
import com.brivitra.microservice.common.PageResponse;

import javax.servlet.http.HttpServletResponse;

/**
 * Each pay operation has a refund counterpart, and every method takes its own condition type. The
 * pay and refund sides therefore share no parameter type in these signatures.
 */
public interface DataCenterService {

    /**
     * 交易数据ByOrderNumber
     * @param condition
     * @return
     */
    OrderPayListDTO searchOrderPayList(OrderPayListCondition condition);

    /**
     * 交易数据ByRefundNumber
     * @param condition
     * @return
     */
    OrderRefundListDTO searchOrderRefundList(OrderRefundListCondition condition);

    /**
     * 交易详情ByOrderNumber
     * @param condition
     * @return
     */
    PageResponse<OrderPayQueryListDTO> searchOrderPayListByIndexOrderNumber(OrderPayListByIndexOrderNumberCondition condition);

    /**
     * 退款详情ByRefundNumber
     * @param condition
     * @return
     */
    PageResponse<OrderRefundQueryListDTO> searchOrderRefundListByIndexRefundNumber(RefundListByIndexRefundNumberCondition condition);

    /**
     * 下载支付列表数据
     * @param response
     */
    void orderPayDownload(OrderPayListDownloadCondition condition, HttpServletResponse response);

    /**
     * 下载退款列表数据
     * @param response
     */
    void orderRefundDownload(OrderRefundListDownloadCondition condition, HttpServletResponse response);
}
