/*
 * Home page statistics window; the start is in startTime and the end in date.
 */
package com.brivitra.datacenter.dal.condition;

import lombok.Data;

import java.util.Date;

/**
 * 首页统计时间条件
 */
@Data
public class TimeBaseCondition extends BaseCondition {

  private Date startTime;//开始时间
  private Date date;//结束时间

}
