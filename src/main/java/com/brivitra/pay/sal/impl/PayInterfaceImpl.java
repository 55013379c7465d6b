/*
 * Calls the payment gateway's open-transaction endpoints. Each public method posts its request
 * object to a fixed relative path through RequestUtils.polyPayPost and returns the body parsed
 * into a Result of the matching response type. The anonymous TypeReference subclasses keep the
 * full generic type at runtime, so fastjson can build the nested Result payload. Every call shares
 * the injected RestTemplate except micropay, which gets a fresh client with 15-second connect and
 * read timeouts. Only preOrder turns HTTP error statuses into an error Result; the other methods
 * let exceptions reach the caller.
 */
package com.brivitra.pay.sal.impl;

import com.alibaba.fastjson.TypeReference;
import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.microservice.common.Result;
import com.brivitra.microservice.common.ResultUtils;
import com.brivitra.pay.sal.PayInterface;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

@Service
public class PayInterfaceImpl implements PayInterface {

  private static final Logger log = LoggerFactory.getLogger(PayInterfaceImpl.class);

  @Autowired
  private RestTemplate restTemplate;

  @Autowired
  private RequestUtils requestUtils;

  //微收银预下单
  private static final String PRE_TRANSACTION = "/v2/open-transaction/pre-transaction";

  //微收银刷新
  private static final String REFRESH = "/v2/open-transaction/refresh";

  //微收银关单
  private static final String CLOSE = "/v2/open-transaction/close";

  //微收银付款接口
  private static final String MICROPAY = "/v2/open-transaction/micropay";

  //微收银退款接口
  private static final String REFUND = "/v2/open-transaction/refund";

  //微收银退款刷新接口
  private static final String REFUND_REFRESH = "/v2/open-transaction/refund-refresh";

  //微收银冲正接口
  private static final String REVERSE = "/v2/open-transaction/reverse";

  /**
   * 获取免密支付授权参数接口
   */
  private static final String GET_WX_AUTH = "/v2/open-transaction/wx-auth/get-sdk-auth";

  /**
   * 获取微信原生下单参数
   */
  private static final String UNIFIED = "/v2/open-transaction/unified-order";

  /**
   * 15 * 1000 = 15000 milliseconds, the unit SimpleClientHttpRequestFactory uses; micropay passes
   * it as both the connect and the read timeout.
   */
  private final Integer POLY_TIMEOUT = 15 * 1000;

  //微收银预下单接口
  @Override
  public Result<PolyPreOrderResponse> preOrder(PolyPreOrderRequest request) {
    // Only RestClientResponseException is caught, so errors with no HTTP response, such as a
    // refused connection, still propagate out of preOrder.
    try {
      Result<PolyPreOrderResponse> response = restPayService(PRE_TRANSACTION, request,
          new TypeReference<Result<PolyPreOrderResponse>>() {
          });
      return response;
    } catch (RestClientResponseException ex) {
      int code = ex.getRawStatusCode();
      String errMsg;
      // The status is classified by its first digit: 404 becomes "404", which starts with "4", so
      // errMsg is "2"; 500 or 502 gives "0".
      if (String.valueOf(code).startsWith("4")) {
        errMsg = "2";
      } else {
        errMsg = "0";
      }
      // Both branches share the error code 00000012 and differ only in errMsg, so callers must
      // read the message to tell a 4xx from any other status.
      return ResultUtils.error("00000012", errMsg);
    }
  }

  @Override
  public Result<PolyRefreshResponse> refresh(PolyRefreshRequest request) {
    Result<PolyRefreshResponse> response = restPayService(REFRESH, request,
        new TypeReference<Result<PolyRefreshResponse>>() {
        });
    return response;
  }

  @Override
  public Result<PolyCloseResponse> close(PolyCloseRequest request) {
    Result<PolyCloseResponse> response = restPayService(CLOSE, request,
        new TypeReference<Result<PolyCloseResponse>>() {
        });
    return response;
  }

  @Override
  public Result<PolyMicropayResponse> micropay(PolyMicropayRequest request) {
    // Uses the timeout overload, so this call runs on its own RestTemplate rather than the
    // injected one.
    Result<PolyMicropayResponse> response = restPayService(MICROPAY, request,
        new TypeReference<Result<PolyMicropayResponse>>() {
        }, POLY_TIMEOUT, POLY_TIMEOUT);
    return response;
  }

  @Override
  public Result<PolyRefundResponse> refund(PolyRefundRequest request) {

    Result<PolyRefundResponse> response = restPayService(REFUND, request,
        new TypeReference<Result<PolyRefundResponse>>() {
        });

    return response;
  }

  @Override
  public Result<PolyRefundRefreshResponse> refundRefresh(PolyRefundRefreshRequest request) {

    Result<PolyRefundRefreshResponse> response = restPayService(REFUND_REFRESH, request,
        new TypeReference<Result<PolyRefundRefreshResponse>>() {
        });

    return response;
  }

  @Override
  public Result<PolyBaseResponse> reverse(PolyReverseRequest request) {
    Result<PolyBaseResponse> response = restPayService(REVERSE, request,
        new TypeReference<Result<PolyBaseResponse>>() {
        });
    return response;
  }

  @Override
  public Result<GetSdkAuthResponse> getSdkAuth(GetSdkAuthRequest request) {
    Result<GetSdkAuthResponse> response = restPayService(GET_WX_AUTH, request,
        new TypeReference<Result<GetSdkAuthResponse>>() {
        });
    return response;
  }

  @Override
  public Result<PolyUnifiedPayResponse> unifiedPay(PolyUnifiedPayRequest request) {
    Result<PolyUnifiedPayResponse> response = restPayService(UNIFIED, request,
        new TypeReference<Result<PolyUnifiedPayResponse>>() {
        });
    return response;
  }

  /**
   * Plain overload used by every endpoint except micropay; it passes the injected RestTemplate, so
   * those calls inherit its timeouts and settings.
   */
  private <T> T restPayService(String url, Object command, TypeReference<T> typeReference) {
    T model = requestUtils.polyPayPost(restTemplate, url, command, typeReference);
    return model;
  }

  private <T> T restPayService(String url, Object command, TypeReference<T> typeReference,
                               int connectTimeout, int readTimeout) {
    // A new factory and RestTemplate are built on every call, so the given timeouts apply to this
    // request only and never alter the shared bean.
    SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
    requestFactory.setConnectTimeout(connectTimeout);
    requestFactory.setReadTimeout(readTimeout);
    RestTemplate restTemplate = new RestTemplate(requestFactory);
    // Same polyPayPost path as the other overload; only the client passed in differs.
    T model = requestUtils.polyPayPost(restTemplate, url, command, typeReference);
    return model;
  }

}
