package com.brivitra.magellan.service.dto;

import lombok.Data;

/**
 * A role as the privilege library hands it out.
 */
@Data
public class MageRoleDTO {

    private Long id;

    private String name;

    private String descName;
}
