/*
 * Input for creating a staff member: role, platform, login, personal details, a phone confirmed by
 * SMS code, store, company, and the admin and password-change flags.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class StaffAddCommand {
    private Long roleId;
    private Byte platform;
    private String username;
    private String name;
    private Byte sex;
    private String phone;
    private String smsCode;
    private Long storeId;
    private Long companyId;
    private Byte isAdmin;
    private Byte isNeedEditPassword;
}
