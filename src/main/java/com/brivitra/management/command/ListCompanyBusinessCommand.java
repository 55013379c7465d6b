package com.brivitra.management.command;

import lombok.Data;

/**
 * 获取企业的经营范围
 *
 */
@Data
public class ListCompanyBusinessCommand {
    /**
     * 企业id
     */
    private Long companyId;
    /**
     * 系统级别
     */
    private Byte systemLevel;
}
