package com.brivitra.system.dto;

import java.util.List;

import lombok.Data;

/**
 * A component with its terminals and its interfaces (interfaceIdList holds the interfaces themselves).
 */
@Data
public class ComponentDTO {

    private Long id;
    private String name;
    private String code;
    private Byte isRoute;
    private Long moduleId;
    private Long operationId;
    private List<Long> terminalIdList;
    private List<InterfaceInComponentDTO> interfaceIdList;
}
