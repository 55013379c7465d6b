/*
 * One configuration entry as listed: its group, key, value and note.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class ConfigListDTO {
    private String group;
    private String key;
    private String value;
    private String note;
}
