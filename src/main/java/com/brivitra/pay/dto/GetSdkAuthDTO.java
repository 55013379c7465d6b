/*
 * Face-payment SDK authorization data: app, sub-app, merchant, sub-merchant and store IDs, the
 * auth info with its validity period, and the face auth and code types. Lombok @Data supplies the
 * accessors.
 */
package com.brivitra.pay.dto;

import lombok.Data;

/**
 * Unlike the other DTOs here, it does not extend BaseThirdDTO, so it carries none of that class's
 * fields.
 */
@Data
public class GetSdkAuthDTO  {

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 授权信息
     */
    private String authInfo;

    /**
     * 授权有效期
     */
    private Integer expiresIn;

    /**
     * 刷脸授权类型
     */
    private String faceAuthType;

    /**
     * 刷脸码类型
     */
    private String faceCodeType;

    /**
     * 商户号
     */
    private String mchId;

    /**
     * 门店编号
     */
    private String storeId;

    /**
     * 子应用ID
     */
    private String subAppId;

    /**
     * 子商户号
     */
    private String subMchId;
}
