/*
 * Describes a bill download request for one date, and gives AbstractRequest its response type and
 * server path through the two overrides.
 */
package com.brivitra.pay.sal.request;

import com.brivitra.config.sal.request.AbstractRequest;
import com.brivitra.pay.sal.response.OrderBillStorageResponse;
import lombok.Data;

@Data
public class OrderBillStorageRequest extends AbstractRequest<OrderBillStorageResponse> {

    private String billDate;

    /**
     * Tells callers to map the reply onto OrderBillStorageResponse.
     */
    @Override
    public Class<OrderBillStorageResponse> getResponseClass() {
        return OrderBillStorageResponse.class;
    }

    /**
     * A relative path, since no host is given here.
     */
    @Override
    public String getServerUrl() {
        return "/v2/bill/download";
    }

    public OrderBillStorageRequest(String billDate) {
        this.billDate = billDate;
    }
}
