package com.brivitra.magellan.dal.bo;

import lombok.Data;

/**
 * A view range the role has on an interface of a component.
 */
@Data
public class MageComponentViewRangeBO {

    private String componentCode;

    private String url;

    private Byte viewRangeLevel;

    private String viewRangeName;
}
