package com.brivitra.management.sal.request;

import lombok.Data;

/**
 * Common fields of the UNIPAY requests; RequestUtils.doUnipayPost fills them.
 */
@Data
public class UnipayBaseRequest {

    private String appid;

    private String nonce_str;

    private String version;

    private String sign;
}
