package com.brivitra.microservice.common;

/**
 * Paging window: rows skipped (offset) and rows returned (limit).
 */
public class Page {

    private Integer offset;

    private Integer limit;

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
