package com.brivitra.management.command;

import lombok.Data;

/**
 * 签约管理 -> 微信 -> 配置
 *
 */
@Data
public class SignWxSignConfigCommand {

    /**
     * 企业id
     */
    private Long companyId;
    /**
     * 微信子商户号
     */
    private String subMerchantNo;
    /**
     * 推荐关注公众号
     */
    private String attentionAppId;
}
