/*
 * Carries a company id and paging values; the primitive ints default to 0 when they are not set.
 */
package com.brivitra.management.command;

import lombok.Data;

@Data
public class SignListChannelCommand {
    private Long companyId;
    private int pageNO;
    private int pageSize;
    private int limit;
    private int offset;
}
