package com.brivitra.management.dto;

import java.util.Date;

import lombok.Data;

/**
 * An open application as listed; filled by copying the properties of AutoOpenApplication.
 */
@Data
public class OpenApplicationListDTO {
    private Long id;
    private String name;
    private String appid;
    private String secret;
    private Byte type;
    private Long companyId;
    private Date createTime;
}
