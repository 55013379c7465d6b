/*
 * Two parties that can settle agent commission, each with a fixed Chinese label that is private
 * and read only through getDesc.
 */
package com.brivitra.pay.constant;

/*
 *@描述 代理商佣金结算类型
 */
public enum AgentCommissionSettleTypeEnum {
    /**
     * 代理商结算
     */
    AGENT("代理商"),
    /**
     * 商户结算
     */
    MERCHANT("商户");
    /**
     * 描述
     */
    private final String desc;

    public String getDesc() {
        return desc;
    }

    AgentCommissionSettleTypeEnum(String desc) {
        this.desc = desc;
    }
}
