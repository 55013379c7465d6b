package com.brivitra.system.command;

import lombok.Data;

/**
 * 接口列表: page number from 1, page size, optional name and url filters (LIKE).
 */
@Data
public class InterfaceListCommand {

    private Integer pageNO;
    private Integer pageSize;
    private String name;
    private String url;
}
