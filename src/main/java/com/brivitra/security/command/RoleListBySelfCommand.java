/*
 * Holds one store id; Lombok supplies accessors, equals and toString.
 */
package com.brivitra.security.command;

import lombok.Data;
import lombok.ToString;

/**
 * 自定义角色列表命令
 */
@Data
@ToString
public class RoleListBySelfCommand {
    private Long storeId;

}
