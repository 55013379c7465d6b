/*
 * Carries a terminal's registration id and name; Lombok's @Data supplies accessors, equality and
 * toString, and the explicit two-argument constructor is the only constructor.
 */
package com.brivitra.security.dto;

import lombok.Data;

/**
 * <p>
 * Description:登录终端DTO
 * </p>
 *
 */
@Data
public class LoginTerminalDTO {

    /**
     * 终端注册ID
     */
    private String registrationId;

    /**
     * 终端注册名称
     */
    private String registrationName;

    public LoginTerminalDTO(String registrationId, String registrationName) {
        this.registrationId = registrationId;
        this.registrationName = registrationName;
    }

}
