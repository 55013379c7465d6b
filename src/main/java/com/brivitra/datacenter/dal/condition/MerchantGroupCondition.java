/*
 * New-merchant trend filters: the time window plus a statistics type.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

/**
 * 新增商户走势条件
 */
@Data
public class MerchantGroupCondition extends TimeBaseCondition {

  private Byte type;//统计类型

}
