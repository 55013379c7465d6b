package com.brivitra.datacenter.dal.condition;

import com.brivitra.microservice.common.Page;
import lombok.Data;

/**
 * Generated equals and hashCode ignore any fields inherited from Page.
 */
@Data
public class BaseCondition extends Page {

  private Long merchantId;//商户id
  private Long storeId;//门店id
  private Long staffId;//员工id
  private Long isvId;//isv id
  private Long agentId;//代理商id
  private Long subAgentId;//子代理商id

}
