/*
 * Declares the aggregate payment operations: pre-ordering, refreshing, closing, micropay,
 * refunding, refreshing a refund, reversing, fetching SDK authorization and unified pay. Each
 * method takes its own request type from the request package. Each returns the matching response
 * wrapped in the common Result type, so callers inspect the Result before reading the payload.
 */
package com.brivitra.pay.sal;

import com.brivitra.microservice.common.Result;
import com.brivitra.pay.sal.request.GetSdkAuthRequest;
import com.brivitra.pay.sal.request.PolyCloseRequest;
import com.brivitra.pay.sal.request.PolyMicropayRequest;
import com.brivitra.pay.sal.request.PolyPreOrderRequest;
import com.brivitra.pay.sal.request.PolyRefreshRequest;
import com.brivitra.pay.sal.request.PolyRefundRefreshRequest;
import com.brivitra.pay.sal.request.PolyRefundRequest;
import com.brivitra.pay.sal.request.PolyReverseRequest;
import com.brivitra.pay.sal.request.PolyUnifiedPayRequest;
import com.brivitra.pay.sal.response.GetSdkAuthResponse;
import com.brivitra.pay.sal.response.PolyBaseResponse;
import com.brivitra.pay.sal.response.PolyCloseResponse;
import com.brivitra.pay.sal.response.PolyMicropayResponse;
import com.brivitra.pay.sal.response.PolyPreOrderResponse;
import com.brivitra.pay.sal.response.PolyRefreshResponse;
import com.brivitra.pay.sal.response.PolyRefundRefreshResponse;
import com.brivitra.pay.sal.response.PolyRefundResponse;
import com.brivitra.pay.sal.response.PolyUnifiedPayResponse;

public interface PayInterface {

    Result<PolyPreOrderResponse> preOrder(PolyPreOrderRequest request);

    Result<PolyRefreshResponse> refresh(PolyRefreshRequest request);

    Result<PolyCloseResponse> close(PolyCloseRequest request);

    Result<PolyMicropayResponse> micropay(PolyMicropayRequest request);

    Result<PolyRefundResponse> refund(PolyRefundRequest request);

    Result<PolyRefundRefreshResponse> refundRefresh(PolyRefundRefreshRequest request);

    /**
     * Unlike the other operations, reversal has no dedicated response type and yields the shared
     * PolyBaseResponse.
     */
    Result<PolyBaseResponse> reverse(PolyReverseRequest request);

    Result<GetSdkAuthResponse> getSdkAuth(GetSdkAuthRequest request);
    Result<PolyUnifiedPayResponse> unifiedPay(PolyUnifiedPayRequest request);
}
