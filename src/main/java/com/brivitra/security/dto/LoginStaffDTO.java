/*
 * Session snapshot that LoginCache serializes to JSON with fastjson, using the getters and setters
 * that Lombok @Data generates.
 */
package com.brivitra.security.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class LoginStaffDTO {

    /**
     * Used as the cache key suffix; LoginCache rejects a blank value.
     */
    private String token;

    //终端
    private Byte terminal;

    private Long staffId;

    //所属企业id
    private Long companyId;

    //系统等级
    private Byte systemLevel;

    private Long isvId;

    private Long agentId;

    private Long subAgentId;

    private Long merchantId;

    private Long storeId;

    //平台
    private Byte platform;

    private Byte isAdmin;

    /**
     * updateLoginInfo compares this at minute resolution; null stops refreshes.
     */
    private Date loginTime;

    private List<MenuDTO> menuDTOList;

    private List<PrivilegeDTO> privilegeList;

    //标记map
    private Map<String, String> componentHasViewRangeMap;

    //登录终端客户端标识
    private String loginTerminalSequenceNum;

    //登录的设备名称
    private String loginTerminalName;

}
