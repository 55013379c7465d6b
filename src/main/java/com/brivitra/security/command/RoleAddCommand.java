/*
 * Lombok-generated accessors carry a role's name, level, description and admin flag.
 */
package com.brivitra.security.command;

import lombok.Data;

@Data
public class RoleAddCommand {

    private String name;

    private Byte systemLevel;

    private String descName;

    private Byte isAdmin;
}
