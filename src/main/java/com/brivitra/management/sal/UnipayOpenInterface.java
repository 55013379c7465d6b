package com.brivitra.management.sal;

import com.brivitra.management.sal.request.MerchantCreateRequest;
import com.brivitra.management.sal.response.MerchantCreateResponse;

/**
 * <p>
 * 调起商户服务 接口
 * </p>
 *
 */
public interface UnipayOpenInterface {
    /**
     * 创建商户
     * @param request
     * @return
     */
    MerchantCreateResponse merchantCreate(MerchantCreateRequest request);
}
