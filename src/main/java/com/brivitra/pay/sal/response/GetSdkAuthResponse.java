/*
 * Holds the result of an SDK authorization request: the authorization info and its expiry, face
 * auth and code types, and the app, merchant, store and sub-merchant IDs. It also carries the
 * inherited base fields.
 */
package com.brivitra.pay.sal.response;

import lombok.Data;

/**
 * 获取权限验证返回信息对象
 *
 */
@Data
public class GetSdkAuthResponse extends PolyBaseResponse{
    /**
     * 微信PublicID
     */
    private String appId;

    private String authInfo;

    /**
     * 过期时间
     */
    private Integer expiresIn;

    private String faceAuthType;

    private String faceCodeType;

    /**
     * 商户号ID
     */
    private String mchId;

    /**
     * 门店ID
     */
    private String storeId;

    /**
     * 子公司PublicID
     */
    private String subAppId;

    /**
     * 子公司商户号ID
     */
    private String subMchId;
}
