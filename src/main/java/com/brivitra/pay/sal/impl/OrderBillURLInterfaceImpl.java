package com.brivitra.pay.sal.impl;

import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.pay.sal.OrderBillURLInterface;
import com.brivitra.pay.sal.request.OrderBillStorageRequest;
import com.brivitra.pay.sal.response.OrderBillStorageResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Asks the gateway (poly.host /v2/bill/download) where the bill of a day (yyyy-MM-dd) of this
 * customer appid lies; null when the gateway has no bill for that day.
 */
@Service
public class OrderBillURLInterfaceImpl implements OrderBillURLInterface {

    @Autowired
    private RequestUtils requestUtils;

    @Override
    public OrderBillStorageResponse getOrderBillURL(String sysKey) {
        return requestUtils.doOldAggPost(new OrderBillStorageRequest(sysKey), new TypeReference<OrderBillStorageResponse>(){});
    }
}
