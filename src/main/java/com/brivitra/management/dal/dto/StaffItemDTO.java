/*
 * A minimal staff reference that carries only the id, name and phone.
 */
package com.brivitra.management.dal.dto;

import lombok.Data;

@Data
public class StaffItemDTO {
    private Long id;
    private String name;
    private String phone;
}
