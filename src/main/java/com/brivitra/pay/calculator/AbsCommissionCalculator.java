/*
 * Base for commission calculators: it holds the settle type that subclasses branch on and supplies
 * two helpers, one rounding money to two decimals half up and one turning a percent rate into a
 * fraction, both passing null through.
 */
package com.brivitra.pay.calculator;

import com.brivitra.pay.constant.AgentCommissionSettleTypeEnum;

import java.math.BigDecimal;

/**
 * 分润计算
 */
public abstract class AbsCommissionCalculator {
	
	protected AgentCommissionSettleTypeEnum agentCommissionSettleType;
	
	/** 费率百分比转数值的倍数 */
	private static final BigDecimal RATE_MULTIPLE = new BigDecimal(100);
	protected static final BigDecimal NO_AMOUNT = new BigDecimal("0.00");

	public AbsCommissionCalculator(AgentCommissionSettleTypeEnum agentCommissionSettleType) {
		super();
		this.agentCommissionSettleType = agentCommissionSettleType;
	}

	/**
	 * 获取渠道商收入佣金金额
	 * @return BigDecimal
	 */
	public abstract BigDecimal getSubAgentCommissionEarnings();
	/**
	 * 获取运营商被划分佣金金额
	 * @return BigDecimal
	 */
	public abstract BigDecimal getAgentCommissionDivided();
	
	/**
	 * 获取运营商收入佣金金额
 	 * @return BigDecimal
	 */
	public abstract BigDecimal getAgentCommissionEarnings();
	/**
	 * 获取服务商被划分佣金金额
	 * @return BigDecimal
	 */
	public abstract BigDecimal getIsvCommissionDivided();
	/**
	 * 获取服务商佣金金额
	 * @return BigDecimal
	 */
	public abstract BigDecimal getIsvCommissionEarnings();
	
	protected BigDecimal toRoundHalfUp(BigDecimal param) {
		if(param == null) {
			return null;
		}
		// Rounds half up at the second decimal: 0.605 becomes 0.61, 0.604 becomes 0.60, and 0.6 is
		// padded to 0.60.
		return param.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	protected BigDecimal rateToValue(BigDecimal param) {
		if(param == null) {
			return null;
		}
		// Exact division by 100 always terminates, so no rounding mode is needed: 0.4 becomes
		// 0.004.
		return param.divide(RATE_MULTIPLE);
	}
	
}
