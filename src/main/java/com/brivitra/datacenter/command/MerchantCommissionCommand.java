/*
 * Paged merchant commission query: a time window plus the paging fields inherited from Page.
 */
package com.brivitra.datacenter.command;

import com.brivitra.microservice.common.Page;
import lombok.Data;

import java.util.Date;

/**
 * 商户佣金查询，分页字段来自Page
 */
@Data
public class MerchantCommissionCommand extends Page {

    private Date startTime;//开始时间
    private Date endTime;//结束时间

}
