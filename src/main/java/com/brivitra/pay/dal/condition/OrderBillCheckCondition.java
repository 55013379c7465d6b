/*
 * Bill check query condition adding one bill date to the Page it extends.
 */
package com.brivitra.pay.dal.condition;

import com.triman.mybatis.generator.plugin.Page;
import lombok.Data;

import java.util.Date;

@Data
public class OrderBillCheckCondition extends Page {

    private Date billDate;

}
