package com.brivitra.system.dto;

import lombok.Data;

/**
 * A terminal of a component; isUsed 1 when any menu exists on it.
 */
@Data
public class TerminalDTO {

    private Long id;
    private Byte isUsed;
}
