package com.brivitra.security.dto;

import lombok.Data;

/**
 * The login token, and whether the staff must change the password first.
 */
@Data
public class LoginDTO {

    private String token;

    private Byte isNeedEditPassword;
}
