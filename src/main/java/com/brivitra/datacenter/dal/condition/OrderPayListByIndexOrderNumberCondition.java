/*
 * Order payment query keyed by system order number, plus inherited paging and scope IDs.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

@Data
public class OrderPayListByIndexOrderNumberCondition extends BaseCondition {

    /**
     * 系统订单编号
     */
    private String indexOrderNumber;

}
