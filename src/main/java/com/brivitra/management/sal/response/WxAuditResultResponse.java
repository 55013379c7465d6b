package com.brivitra.management.sal.response;

import lombok.Data;

/**
 * <p>
 *  微信审核/签约结果
 * </p>
*/
@Data
public class WxAuditResultResponse {

    /**
     * 聚合支付平台商户号
     */
    private String aggMerchantNum;

    
}
