package com.brivitra.pay.sal.request;

import lombok.Data;

/**
 * Form of OneNet's template SMS send; the template fills code, or name/role/security/username/password.
 */
@Data
public class OneNetSmsMessageRequest {
    private String sicode;

    private String mobiles;

    private String tempid;

    private String signId;

    private String code;

    private String name;

    private String role;

    private String security;

    private String username;

    private String password;
}
