/*
 * Paging input for listing open applications: a page number and a page size.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class OpenApplicationListCommand {
    private Integer pageNO;
    private Integer pageSize;
}
