/*
 * Maps each view range to its code: the level codes 11, 12, 21 and 22 joined by colons in rising
 * order, so a url's granted levels joined the same way name one range.
 */
package com.brivitra.magellan.annotation;

/**
 * 可见范围枚举
 */
public enum MageViewRangeEnum {

    SELF("自己", "11"),
    SELF_ALL("自己和自己的下级", "11:12"),
    SELF_AND_COMPANY_SUB("自己和公司的下级", "11:22"),
    SELF_SUB("自己的下级", "12"),
    SELF_SUB_AND_COMPANY("自己的下级和公司", "12:21"),
    COMPANY("公司", "21"),
    COMPANY_SUB("公司的下级", "22"),
    COMPANY_ALL("公司和公司的下级", "21:22");
    ;


    public final String name;
    public final String value;

    /**
     * A linear scan over the constants in which order counts, so "11:12" gives SELF_ALL but
     * "12:11" gives null, as does null or any unknown code.
     */
    public static MageViewRangeEnum get(final String value){
        MageViewRangeEnum[] viewRangeEnums = MageViewRangeEnum.values();
        for (MageViewRangeEnum viewRangeEnum : viewRangeEnums){
            if (viewRangeEnum.value.equals(value)){
                return viewRangeEnum;
            }
        }
        return null;
    }

    MageViewRangeEnum(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
