/*
 * Splits the fee of one payment into commission amounts for the subAgent, agent and isv tiers.
 * Callers set the pay amount, the fee and three percent rates; the setters also store each rate as
 * a fraction and the fee rounded to two decimals. Each getter then recomputes its result from
 * those fields and first asserts that the inputs its formula uses are set. The settle type fixed
 * in the constructor decides which formula getAgentCommissionEarnings uses and whether the
 * subAgent amounts are zero.
 */
package com.brivitra.pay.calculator;

import com.brivitra.pay.constant.AgentCommissionSettleTypeEnum;

import java.math.BigDecimal;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付分润计算
 */
public class PayCommissionCalculator extends AbsCommissionCalculator {

	private static final Logger log = LoggerFactory.getLogger(PayCommissionCalculator.class);
	/** 实际支付金额 */
	private BigDecimal effectivePayAmount;
	/** 支付手续费 */
	private BigDecimal serviceCharge;
	
	/** 保留2位小数 支付手续费 */
	private BigDecimal serviceChargeRoundHalfUp;
	
	/** 服务商费率  */
	private BigDecimal isvServiceRate;
	/** 服务商费率值  */
	private BigDecimal isvServiceRateValue;
	
	/** 运营商费率 */
	private BigDecimal agentServiceRate;
	/** 运营商费率值 */
	private BigDecimal agentServiceRateValue;
	
	/** 渠道商费率 */
	private BigDecimal subAgentServiceRate;
	/** 渠道商费率值 */
	private BigDecimal subAgentServiceRateValue;
	
	
	public void setEffectivePayAmount(BigDecimal effectivePayAmount) {
		this.effectivePayAmount = effectivePayAmount;
	}

	public void setServiceCharge(BigDecimal serviceCharge) {
		this.serviceCharge = serviceCharge;
		// Rounding at set time keeps serviceChargeRoundHalfUp in step with serviceCharge; 0.6 is
		// stored as 0.60.
		serviceChargeRoundHalfUp = toRoundHalfUp(serviceCharge);
	}

	public void setIsvServiceRate(BigDecimal isvServiceRate) {
		this.isvServiceRate = isvServiceRate;
		// The rate arrives as a percent: 0.22 gives isvServiceRateValue 0.0022, which the getters
		// multiply by the pay amount.
		isvServiceRateValue = rateToValue(isvServiceRate);
	}

	public void setAgentServiceRate(BigDecimal agentServiceRate) {
		this.agentServiceRate = agentServiceRate;
		agentServiceRateValue = rateToValue(agentServiceRate);
	}

	public void setSubAgentServiceRate(BigDecimal subAgentServiceRate) {
		this.subAgentServiceRate = subAgentServiceRate;
		subAgentServiceRateValue = rateToValue(subAgentServiceRate);
	}

	/**
	 * Inputs stay null until their setters run; the setters can run in any order because each
	 * derived field depends only on its own argument.
	 */
	public PayCommissionCalculator(AgentCommissionSettleTypeEnum agentCommissionSettleType) {
		super(agentCommissionSettleType);
	}

	/*
	  serviceCharge
	  	手续费总金额
	  effectivePayAmount
	  	实际支付金额
	  isvServiceRate
	  	服务商费率
	  agentServiceRate
	  	运营商保底成本费率
	  subAgentServiceRate
	  	代理商成本费率
	 */
	
	/**
	 * 校验交易金额
	 */
	private void checkEffectiveTransactionAmount() {
		// JUnit's Assert throws AssertionError, an Error rather than an Exception, when the field
		// is null, so a catch (Exception) around a getter does not catch it.
		Assert.assertNotNull("effectivePayAmount is null", effectivePayAmount);
	}
	
	/**
	 * 校验手续费
	 */
	private void checkServiceCharge() {
		Assert.assertNotNull("serviceCharge is null", serviceCharge);
	}
	
	/**
	 * 校验服务商成本费率
	 */
	private void checkIsvServiceRate() {
		Assert.assertNotNull("isvServiceRate is null", isvServiceRate);
	}
	
	/**
	 * 校验运营商成本费率
	 */
	private void checkAgentServiceRate() {
		Assert.assertNotNull("agentServiceRate is null", agentServiceRate);
	}
	
	/**
	 * 校验代理商成本费率
	 */
	private void checkSubAgentServiceRate() {
		Assert.assertNotNull("subAgentServiceRate is null", subAgentServiceRate);
	}
	

	/**
	 * 渠道商收入分润
	 * 手续费总金额 - 实际支付金额 * 代理商成本费率（各项保留2位小数，四舍五入）
	 * 自有商户结算时为0
	 */
	@Override
	public BigDecimal getSubAgentCommissionEarnings() {
		
		// MERCHANT returns 0.00 before any check, so its inputs may be left unset.
		if(AgentCommissionSettleTypeEnum.MERCHANT == agentCommissionSettleType) {
			return NO_AMOUNT;
		}
		
		checkServiceCharge();
		checkSubAgentServiceRate();
		checkEffectiveTransactionAmount();
		// With fee 0.6, subAgent rate 0.5 and amount 100: 0.60 - round(0.005 * 100) = 0.60 - 0.50
		// = 0.10. Each term is rounded before subtracting, and a rate cost above the fee gives a
		// negative result.
		return serviceChargeRoundHalfUp
				.subtract(toRoundHalfUp(subAgentServiceRateValue.multiply(effectivePayAmount)));
	}

	/**
	 * 运营商被分润
	 * 手续费总金额 - 实际支付金额 * 代理商成本费率
	 * 自有商户结算时为0
	 */
	@Override
	public BigDecimal getAgentCommissionDivided() {
		if(AgentCommissionSettleTypeEnum.MERCHANT == agentCommissionSettleType) {
			return NO_AMOUNT;
		}
		
		checkServiceCharge();
		checkSubAgentServiceRate();
		checkEffectiveTransactionAmount();
		// Same formula and inputs as getSubAgentCommissionEarnings, so the two always return equal
		// values.
		return serviceChargeRoundHalfUp
				.subtract(toRoundHalfUp(subAgentServiceRateValue.multiply(effectivePayAmount)));
	}
	
	/**
	 * 运营商收入
	 * 自有渠道商：实际支付金额 * 代理商成本费率 - 实际支付金额 * 运营商保底费率
	 * 自有商户：交易手续费 - 实际支付金额 * 运营商保底费率
	 * 其他结算类型返回 null
	 */
	@Override
	public BigDecimal getAgentCommissionEarnings() {
		// Stays null for any settle type other than AGENT or MERCHANT, including a null settle
		// type.
		BigDecimal result = null;
		if(AgentCommissionSettleTypeEnum.AGENT == agentCommissionSettleType) {
			checkEffectiveTransactionAmount();
			checkSubAgentServiceRate();
			checkAgentServiceRate();
			
			if(log.isDebugEnabled()) {
				log.debug("获取运营商（自有渠道商）收入佣金金额，"
						+ "参数：渠道商保底费率[{}] 有效交易金额[{}]"
						+ " 运营商保底费率[{}] 有效交易金额[{}]",
						subAgentServiceRateValue, effectivePayAmount,
						agentServiceRateValue, effectivePayAmount);
			}
			
			// AGENT example: round(0.005 * 100) - round(0.004 * 100) = 0.50 - 0.40 = 0.10; the fee
			// is not used in this branch.
			result = toRoundHalfUp(subAgentServiceRateValue.multiply(effectivePayAmount))
					.subtract(toRoundHalfUp(agentServiceRateValue.multiply(effectivePayAmount)));
		}else if(AgentCommissionSettleTypeEnum.MERCHANT == agentCommissionSettleType) {
			checkServiceCharge();
			checkAgentServiceRate();
			checkEffectiveTransactionAmount();
			
			if(log.isDebugEnabled()) {
				log.debug("获取运营商（自有商户）收入佣金金额，"
						+ "参数：交易手续费[{}] 运营商保底费率[{}] 有效交易金额[{}] ",
						serviceChargeRoundHalfUp, agentServiceRateValue,
						effectivePayAmount);
			}
			
			// MERCHANT example with fee 0.6 and agent rate 0.4: 0.60 - 0.40 = 0.20.
			result = serviceChargeRoundHalfUp
					.subtract(toRoundHalfUp(agentServiceRateValue.multiply(effectivePayAmount)));
		}
		return result;
	}


	/**
	 * 服务商被分润
	 * getAgentCommissionEarnings() + getAgentCommissionDivided()
	 */
	@Override
	public BigDecimal getIsvCommissionDivided() {
		// Under AGENT with the sample inputs this gives 0.10 + 0.10 = 0.20, and under MERCHANT
		// 0.20 + 0.00 = 0.20. A settle type that leaves the earnings null makes the add below
		// throw NullPointerException.
		return getIsvCommissionDivided(getAgentCommissionEarnings(), getAgentCommissionDivided());
	}

	/**
	 * 服务商被分润
	 * @param agentCommissionEarnings 运营商收入佣金金额
	 * @param agentCommissionDivided 运营商被划分佣金金额
	 * @return 两者之和
	 */
	public BigDecimal getIsvCommissionDivided(BigDecimal agentCommissionEarnings, BigDecimal agentCommissionDivided) {
		if(log.isDebugEnabled()) {
			log.debug("获取服务商被划分佣金金额，参数：运营商自有[{}] 运营商分成[{}] ", agentCommissionEarnings,
					agentCommissionDivided);
		}
		
		return agentCommissionEarnings.add(agentCommissionDivided);
	}
	
	
	/**
	 * 服务商收入
	 * 实际支付金额 * 运营商保底费率 - 实际支付金额 * 服务商成本费率
	 */
	@Override
	public BigDecimal getIsvCommissionEarnings() {
		
		// Unlike the other getters, this one ignores the settle type and never uses the fee.
		checkAgentServiceRate();
		checkIsvServiceRate();
		checkEffectiveTransactionAmount();
		
		if(log.isDebugEnabled()) {
			log.debug("获取服务商被划分佣金金额，参数：运营商保底费率[{}] 服务商成本费率[{}] 有效交易金额[{}]",
					agentServiceRateValue, isvServiceRateValue, effectivePayAmount);
		}
		
		// Sample: round(0.004 * 100) - round(0.0022 * 100) = 0.40 - 0.22 = 0.18.
		return toRoundHalfUp(agentServiceRateValue.multiply(effectivePayAmount))
				.subtract(toRoundHalfUp(isvServiceRateValue.multiply(effectivePayAmount)));
	}
	
	/**
	 * With the sample inputs under AGENT, prints 0.60 for the rounding demo, then 0.18, 0.20,
	 * 0.10, 0.10 and 0.10 in call order.
	 */
	public static void main(String[] args) {
		PayCommissionCalculator calculator = 
        		new PayCommissionCalculator(AgentCommissionSettleTypeEnum.AGENT);
		System.out.println(new BigDecimal("0.6").setScale(2, BigDecimal.ROUND_HALF_UP));
        calculator.setServiceCharge(new BigDecimal("0.6"));
        calculator.setEffectivePayAmount(new BigDecimal("100"));
        
        calculator.setIsvServiceRate(new BigDecimal("0.22"));
        
        calculator.setAgentServiceRate(new BigDecimal("0.4"));
        calculator.setSubAgentServiceRate(new BigDecimal("0.5"));
        
        System.out.println("getIsvCommissionEarnings：" + calculator.getIsvCommissionEarnings());
        System.out.println("++++++++++ AGENT ++++++++++");
        System.out.println("getIsvCommissionDivided AGENT：" + calculator.getIsvCommissionDivided());
        System.out.println("getAgentCommissionEarnings AGENT：" + calculator.getAgentCommissionEarnings());
        System.out.println();
        System.out.println("getAgentCommissionDivided：" + calculator.getAgentCommissionDivided());
        System.out.println("getSubAgentCommissionEarnings：" + calculator.getSubAgentCommissionEarnings());
	}
	
}
