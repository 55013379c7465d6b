package com.brivitra.magellan.dal.bo;

import lombok.Data;

/**
 * A field of an interface as the role sees it, with the code of the component it is granted in.
 */
@Data
public class MageFieldBO {

    private Long id;

    private String name;

    private String code;

    private String componentCode;

    private Byte isHidden;

    private Byte isReadonly;

    private Byte isSearchable;
}
