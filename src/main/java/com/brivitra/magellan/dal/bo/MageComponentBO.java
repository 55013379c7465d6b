package com.brivitra.magellan.dal.bo;

import lombok.Data;

/**
 * A component the role is granted.
 */
@Data
public class MageComponentBO {

    private Long id;

    private String name;

    private String code;

    private Byte isRoute;
}
