/*
 * Selects the bill rows of one merchant for one bill date.
 */
package com.brivitra.pay.dal.condition;

import lombok.Data;

import java.util.Date;

@Data
public class ExportBillCondition {

    private Long merchantId;

    private Date billDate;
}
