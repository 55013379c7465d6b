/*
 * An agent's id and name together with its disabled flag.
 */
package com.brivitra.datacenter.dal.dto;

import lombok.Data;

@Data
public class AgentIdAndNameDTO {
    private Long id;
    private String name;
    private Byte isDisabled;
}
