/*
 * Creates a merchant through RequestUtils.doUnipayPost. Before posting, it stamps the caller's
 * request with this service's configured domain and a fixed platform type, then decodes the reply
 * as a MerchantCreateResponse.
 */
package com.brivitra.management.sal.impl;

import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.constant.JubeerHostConstant;
import com.brivitra.management.sal.UnipayOpenInterface;
import com.brivitra.management.sal.request.MerchantCreateRequest;
import com.brivitra.management.sal.response.MerchantCreateResponse;
import com.fasterxml.jackson.core.type.TypeReference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 调起商户服务 实现
 * </p>
 *
 */
@Service
public class UnipayOpenInterfaceImpl implements UnipayOpenInterface {

    @Autowired
    private RequestUtils requestUtils;

    @Autowired
    private JubeerHostConstant jubeerHostConstant;

    //创建商户请求url
    private static final String API_MERCHANT_CREATE = "/merchant/create";

    //本服务的平台类型 platformType
    private static final Integer PLATFORM_TYPE_ANY_PAY = 3;

    @Override
    public MerchantCreateResponse merchantCreate(MerchantCreateRequest request) {
        // The caller's request object is changed in place. Any domain or platform type the caller
        // set is overwritten, and the new values stay on the object after the call returns.
        request.setDomain(jubeerHostConstant.getDomain());
        request.setPlatformType(PLATFORM_TYPE_ANY_PAY);
        return requestUtils.doUnipayPost(API_MERCHANT_CREATE, request, new TypeReference<MerchantCreateResponse>() {});
    }
}
