package com.brivitra.datacenter.dal.condition;

import lombok.Data;

/**
 * 交易分组条件，type：1 按小时，2 按天，10 按支付入口，11 按支付方式
 */
@Data
public class TransactionGroupCondition extends TransactionTotalCondition {

  private Byte type;//统计类型

}
