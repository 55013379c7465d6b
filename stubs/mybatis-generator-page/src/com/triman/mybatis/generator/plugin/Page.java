// Stand-in for an outside MyBatis Generator plugin library that no registry serves (see the class comment).
package com.triman.mybatis.generator.plugin;

/**
 * Stand-in for the paging class of an outside MyBatis Generator plugin that no registry serves:
 * the offset and row count that an Example's select adds as its LIMIT.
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
