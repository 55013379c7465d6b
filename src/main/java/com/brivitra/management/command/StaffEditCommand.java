/*
 * Input for editing a staff member: the staff id with a new role, personal details, a phone with
 * its SMS code, store and company.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class StaffEditCommand {
    private Long id;
    private Long roleId;
    private String name;
    private Byte sex;
    private String phone;
    private String smsCode;
    private Long storeId;
    private Long companyId;
}
