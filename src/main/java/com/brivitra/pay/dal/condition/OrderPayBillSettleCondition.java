/*
 * Pay bill settle query condition: a bill date plus a list of status bytes, with Lombok accessors.
 */
package com.brivitra.pay.dal.condition;

import com.triman.mybatis.generator.plugin.Page;
import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class OrderPayBillSettleCondition extends Page {

    private Date billDate;

    private List<Byte> statusList;
}
