/*
 * Runs the two commission calculators with fixed inputs under the AGENT settle type. The pay test
 * only logs its five amounts, while the refund test asserts one expected value.
 */
package com.brivitra.pay.calculator;

import com.brivitra.pay.constant.AgentCommissionSettleTypeEnum;

import java.math.BigDecimal;

import org.junit.Assert;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommissionCalculatorTest {

    private static final Logger log = LoggerFactory.getLogger(CommissionCalculatorTest.class);

    /**
     * 支付，手续费，佣金
     */
    @Test
    public void payCommissionCalculate() {

        // All setters run before any getter; these inputs give 0.10, 0.10, 0.10, 0.20 and 0.18 for
        // the five log lines below. Nothing is asserted, so the test fails only if a getter
        // throws.
        PayCommissionCalculator calculator = 
        		new PayCommissionCalculator(AgentCommissionSettleTypeEnum.AGENT);

        // 服务商费率
        calculator.setIsvServiceRate(new BigDecimal("0.22"));
        // 运营商费率
        calculator.setAgentServiceRate(new BigDecimal("0.4"));
        // 渠道商费率
        calculator.setSubAgentServiceRate(new BigDecimal("0.5"));
        // 支付金额
        calculator.setEffectivePayAmount(new BigDecimal("100"));
        // 支付手续费
        calculator.setServiceCharge(new BigDecimal("0.6"));

        log.info("获取渠道商收入佣金金额：{}", calculator.getSubAgentCommissionEarnings());
        log.info("获取运营商被划分佣金金额：{}", calculator.getAgentCommissionDivided());
        log.info("获取运营商收入佣金金额：{}", calculator.getAgentCommissionEarnings());
        log.info("获取服务商被划分佣金金额：{}", calculator.getIsvCommissionDivided());
        log.info("获取服务商收入佣金：{}", calculator.getIsvCommissionEarnings());
    }

    /**
     * 退款，计算退款佣金
     */
    @Test
    public void refundCommissionCalculate() {

        RefundCommissionCalculator calculator =
        		new RefundCommissionCalculator(AgentCommissionSettleTypeEnum.AGENT);

        // 退款金额
        BigDecimal refundAmount = new BigDecimal("30.00");
        // 当前交易有效交易金额
        BigDecimal effectivePayAmount = new BigDecimal("100.00");
        // 当前交易有效退款金额
        BigDecimal effectiveRefundedAmount = new BigDecimal("20.00");
        // 支付佣金金额
        BigDecimal payCommission = new BigDecimal("1.00");
        // 已退款佣金金额
        BigDecimal refundedCommission = new BigDecimal("0.20");

        // All five arguments are BigDecimal, so swapping any two still compiles; their order must
        // match the labels above.
        BigDecimal result = calculator.calcRefundCommission(refundAmount, effectivePayAmount, effectiveRefundedAmount,
                payCommission, refundedCommission);

        // assertEquals on BigDecimal uses equals, which also compares scale, so a result of 0.3 or
        // 0.300 would fail against 0.30.
        log.info("计算退款佣金结果：{}", result);
        // 30.00 of the 80.00 left takes back 30/80 of the 0.80 commission left.
        Assert.assertEquals(new BigDecimal("0.30"), result);

    }

}
