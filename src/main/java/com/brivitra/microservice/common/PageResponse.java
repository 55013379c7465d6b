package com.brivitra.microservice.common;

import java.util.List;

/**
 * One page of items plus the total row count; items may be null when total is 0.
 */
public class PageResponse<T> {

    private long total;

    private List<T> items;

    public PageResponse() {
    }

    public PageResponse(long total, List<T> items) {
        this.total = total;
        this.items = items;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
