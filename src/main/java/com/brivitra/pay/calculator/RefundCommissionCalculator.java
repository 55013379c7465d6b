/*
 * Pro-rates a refund across five commission amounts of an original payment. The four-argument
 * constructor totals the original bill's merchant amount and commissions, and sums the same fields
 * over earlier refund settlements. Each getter then passes its pair of original and
 * already-refunded commission to calcRefundCommission. That method scales the commission not yet
 * refunded by this refund's share of the amount not yet refunded. The settle type, held by the
 * parent, makes two getters return NO_AMOUNT under MERCHANT settlement.
 */
package com.brivitra.pay.calculator;

import com.brivitra.pay.constant.AgentCommissionSettleTypeEnum;
import com.brivitra.pay.dal.dto.OrderRefundBillSettleDto;
import com.brivitra.pay.dao.model.AutoOrderBill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * All state is set at construction and there are no setters, so an instance serves one refund
 * against one original payment. Each getter recomputes from the same totals on every call.
 */
public class RefundCommissionCalculator extends AbsCommissionCalculator {

    private static final Logger log = LoggerFactory.getLogger(RefundCommissionCalculator.class);

    /**
     * 本次退款金额
     */
    private BigDecimal refundAmount;

    /**
     * 原交易有效交易金额
     */
    private BigDecimal effectivePayAmount;

    /**
     * 原交易已退款的交易金额
     */
    private BigDecimal effectiveRefundedAmount;
    /**
     * 原交易直属代理/子商户交易佣金
     */
    private BigDecimal subAgentPayCommissionEarnings;
    /**
     * 原交易代理交易佣金
     */
    private BigDecimal agentPayCommissionEarnings;
    /**
     * 原交易代理分润
     */
    private BigDecimal agentPayCommissionDivided;
    /**
     * 原交易服务商交易佣金
     */
    private BigDecimal isvPayCommissionEarnings;
    /**
     * 原交易服务商分润
     */
    private BigDecimal isvPayCommissionDivided;

    /**
     * 已经退款的（直属代理交易佣金）
     */
    private BigDecimal subAgentRefundedCommissionEarnings;
    /**
     * 已经退款的（代理交易佣金）
     */
    private BigDecimal agentRefundedCommissionEarnings;
    /**
     * 已经退款的（代理分润）
     */
    private BigDecimal agentRefundedCommissionDivided;
    /**
     * 已经退款的（服务商交易佣金）
     */
    private BigDecimal isvRefundedCommissionEarnings;
    /**
     * 已经退款的（服务商分润）
     */
    private BigDecimal isvRefundedCommissionDivided;

    /**
     * Uses JUnit's Assert, so a null refund amount fails with AssertionError at construction
     * rather than with a NullPointerException later inside calcRefundCommission.
     */
    private void checkRefundAmount(){
        Assert.assertNotNull("refundAmount is null",refundAmount);
    }

    /**
     * Only stores the settle type; every amount field stays null, so the commission getters here
     * need the four-argument constructor.
     */
    public RefundCommissionCalculator(AgentCommissionSettleTypeEnum agentCommissionSettleType) {
        super(agentCommissionSettleType);
    }

    /**
     * Builds both sets of totals up front. A null payOrderBill leaves the original totals at
     * NO_AMOUNT, and a null or empty refund list leaves the refunded totals at NO_AMOUNT. A null
     * amount on the bill or on any listed refund makes BigDecimal.add throw NullPointerException.
     */
    public RefundCommissionCalculator(AgentCommissionSettleTypeEnum agentCommissionSettleType,
                                      BigDecimal refundAmount,
                                      AutoOrderBill payOrderBill,
                                      List<OrderRefundBillSettleDto> refundBillSettleDtos) {
        super(agentCommissionSettleType);
        this.refundAmount = refundAmount;
        checkRefundAmount();
        this.effectivePayAmount = NO_AMOUNT;
        this.subAgentPayCommissionEarnings = NO_AMOUNT;
        this.agentPayCommissionDivided = NO_AMOUNT;
        this.agentPayCommissionEarnings = NO_AMOUNT;
        this.isvPayCommissionDivided = NO_AMOUNT;
        this.isvPayCommissionEarnings = NO_AMOUNT;
        if (null != payOrderBill) {
            // The merchant amount is the base the refund is pro-rated against.
            this.effectivePayAmount = this.effectivePayAmount.add(payOrderBill.getMerchantAmount());

            this.subAgentPayCommissionEarnings = this.subAgentPayCommissionEarnings.add(payOrderBill.getSubAgentCommissionEarnings());
            this.agentPayCommissionDivided = this.agentPayCommissionDivided.add(payOrderBill.getAgentCommissionDivided());
            this.agentPayCommissionEarnings = this.agentPayCommissionEarnings.add(payOrderBill.getAgentCommissionEarnings());
            this.isvPayCommissionDivided = this.isvPayCommissionDivided.add(payOrderBill.getIsvCommissionDivided());
            this.isvPayCommissionEarnings = this.isvPayCommissionEarnings.add(payOrderBill.getIsvCommissionEarnings());
        }


        this.effectiveRefundedAmount = NO_AMOUNT;
        this.subAgentRefundedCommissionEarnings = NO_AMOUNT;
        this.agentRefundedCommissionDivided = NO_AMOUNT;
        this.agentRefundedCommissionEarnings = NO_AMOUNT;
        this.isvRefundedCommissionDivided = NO_AMOUNT;
        this.isvRefundedCommissionEarnings = NO_AMOUNT;
        if (!CollectionUtils.isEmpty(refundBillSettleDtos)) {
            // Every entry is summed, so a settlement listed twice is counted twice in the
            // already-refunded totals.
            for (OrderRefundBillSettleDto refundOrderBill : refundBillSettleDtos) {
                this.effectiveRefundedAmount = this.effectiveRefundedAmount.add(refundOrderBill.getMerchantAmount());

                this.subAgentRefundedCommissionEarnings = this.subAgentRefundedCommissionEarnings.add(refundOrderBill.getSubAgentCommissionEarnings());
                this.agentRefundedCommissionDivided = this.agentRefundedCommissionDivided.add(refundOrderBill.getAgentCommissionDivided());
                this.agentRefundedCommissionEarnings = this.agentRefundedCommissionEarnings.add(refundOrderBill.getAgentCommissionEarnings());
                this.isvRefundedCommissionDivided = this.isvRefundedCommissionDivided.add(refundOrderBill.getIsvCommissionDivided());
                this.isvRefundedCommissionEarnings = this.isvRefundedCommissionEarnings.add(refundOrderBill.getIsvCommissionEarnings());
            }
        }
    }

    @Override
    public BigDecimal getSubAgentCommissionEarnings() {
        // Under MERCHANT settlement no sub-agent commission is taken back, and the pro-rating is
        // skipped entirely.
        if (AgentCommissionSettleTypeEnum.MERCHANT == this.agentCommissionSettleType) {
            return NO_AMOUNT;
        }
        return this.calcRefundCommission(this.refundAmount, this.effectivePayAmount, this.effectiveRefundedAmount, this.subAgentPayCommissionEarnings, this.subAgentRefundedCommissionEarnings);
    }

    @Override
    public BigDecimal getAgentCommissionDivided() {
        // Same MERCHANT rule as the sub-agent earnings getter.
        if (AgentCommissionSettleTypeEnum.MERCHANT == this.agentCommissionSettleType) {
            return NO_AMOUNT;
        }
        return this.calcRefundCommission(this.refundAmount, this.effectivePayAmount, this.effectiveRefundedAmount, this.agentPayCommissionDivided, this.agentRefundedCommissionDivided);
    }

    @Override
    public BigDecimal getAgentCommissionEarnings() {
        // Unlike the two getters above, agent earnings are pro-rated for every settle type,
        // MERCHANT included.
        return this.calcRefundCommission(this.refundAmount, this.effectivePayAmount, this.effectiveRefundedAmount, this.agentPayCommissionEarnings, this.agentRefundedCommissionEarnings);
    }

    @Override
    public BigDecimal getIsvCommissionDivided() {
        // ISV amounts are likewise pro-rated for every settle type.
        return this.calcRefundCommission(this.refundAmount, this.effectivePayAmount, this.effectiveRefundedAmount, this.isvPayCommissionDivided, this.isvRefundedCommissionDivided);
    }

    @Override
    public BigDecimal getIsvCommissionEarnings() {
        return this.calcRefundCommission(this.refundAmount, this.effectivePayAmount, this.effectiveRefundedAmount, this.isvPayCommissionEarnings, this.isvRefundedCommissionEarnings);
    }

    /**
     * Public and driven only by its arguments, so it can be called with figures other than this
     * instance's fields.
     */
    public BigDecimal calcRefundCommission(BigDecimal refundAmount,
                                           BigDecimal effectivePayAmount,
                                           BigDecimal effectiveRefundedAmount,
                                           BigDecimal payCommission,
                                           BigDecimal refundedCommission) {
        // The guard skips building the five-element argument array when debug output is off.
        if(log.isDebugEnabled()){
            log.debug("计算退款佣金，参数：本次退款金额[{}] 原交易有效交易金额[{}] 已退款有效交易金额[{}] 交易佣金[{}] 已退佣金[{}]", refundAmount, effectivePayAmount, effectiveRefundedAmount, payCommission, refundedCommission);
        }
        // The refund amount is multiplied by the commission not yet refunded before dividing, and
        // the result is rounded HALF_UP to that commission's scale. Example: refund 30.00, paid
        // 100.00, already refunded 20.00, commission 1.00 minus refunded 0.20 gives
        // 30.00 × 0.80 / 80.00 = 0.30.
        // A zero remaining amount throws ArithmeticException.
        BigDecimal remainingCommission = payCommission.subtract(refundedCommission);
        // Multiplying first leaves divide as the only rounding step. When the refund equals the
        // amount still unrefunded, the ratio is exactly one: refund 80.00 against 100.00 paid and
        // 20.00 refunded, with 0.80 commission left, gives 80.00 × 0.80 / 80.00 = 0.80. The last
        // refund therefore takes back all commission still outstanding.
        return refundAmount.multiply(remainingCommission)
                .divide(effectivePayAmount.subtract(effectiveRefundedAmount), remainingCommission.scale(), RoundingMode.HALF_UP);
    }

}
