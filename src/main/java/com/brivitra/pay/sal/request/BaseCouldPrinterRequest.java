/*
 * Lombok @Data bean holding the request time, credential and user id as strings.
 */
package com.brivitra.pay.sal.request;

import lombok.Data;

@Data
public class BaseCouldPrinterRequest {

    /**
     *请求时间
     */
    private String reqTime;

    /**
     * 凭证
     */
    private String securityCode;

    /**
     * 用户id
     */
    private String memberCode;
}
