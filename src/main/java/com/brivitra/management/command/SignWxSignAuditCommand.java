package com.brivitra.management.command;

import lombok.Data;

/**
 * 签约管理 -> 微信 -> 认证
 *
 */
@Data
public class SignWxSignAuditCommand {

    /**
     * 企业id
     */
    private Long companyId;
    /**
     * 审核结果
     */
    private Byte auditResult;
    /**
     * 审核失败原因
     */
    private String possCause;
    /**
     * 微信子商户号
     */
    private String subMerchantNo;
    /**
     * 推荐关注公众号
     */
    private String attentionAppId;
}
