/*
 * One agent row in list results: agent and company ids, name, contact, service rate, status,
 * disabled flag, login username and creation time.
 */
package com.brivitra.management.dal.dto;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class AgentListQueryDTO {
    private Long id;
    private Long companyId;
    private String name;
    private String contacts;
    private String contactPhone;
    private BigDecimal serviceRate;
    private Byte status;
    private Byte isDisabled;
    private String username;
    private Date createTime;
}
