package com.brivitra.system.dto;

import java.util.List;

import lombok.Data;

/**
 * A component, whether the role holds it, and its terminals.
 */
@Data
public class ComponentByRoleIdDTO {

    private Long id;
    private String name;
    private String code;
    private Byte isRoute;
    private Byte isUsed;
    private List<TerminalDTO> terminalList;
}
