/*
 * Adds the merchant and platform order numbers of the order to close to the Poly base fields, and
 * makes the request serializable.
 */
package com.brivitra.pay.sal.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class PolyCloseRequest extends PolyBaseRequest implements Serializable {
    /**
     *商户订单号
     */
    private String  outOrderNumber;
    /**
     * 平台支付订单号
     */
    private String transactionNumber;
}
