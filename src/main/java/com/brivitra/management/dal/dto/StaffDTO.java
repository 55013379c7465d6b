/*
 * One staff member as listed: the staff, company, role and store ids with names, personal details,
 * login, staff number, disabled flag, creation time and whether the member has a QR code.
 */
package com.brivitra.management.dal.dto;

import java.util.Date;

import lombok.Data;

@Data
public class StaffDTO {
    private Long id;
    private Long companyId;
    private String name;
    private Byte sex;
    private String phone;
    private String username;
    private String staffNum;
    private Byte isDisabled;
    private Long roleId;
    private String roleName;
    private Long storeId;
    private String storeName;
    private Date createTime;
    private Boolean isHasQrcode;
}
