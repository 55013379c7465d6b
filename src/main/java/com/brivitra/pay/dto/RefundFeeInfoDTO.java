/*
 * Groups three amounts for a trade: the trade amount, the amount already refunded and the amount
 * still refundable. The class only stores them. Nothing here derives remainFee from the other two
 * or checks that the three agree.
 */
package com.brivitra.pay.dto;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class RefundFeeInfoDTO {
    //交易金额
    private BigDecimal amount;
    //已退款金额
    private BigDecimal retiredAmount;
    //剩余退款金额
    private BigDecimal remainFee;

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getRetiredAmount() {
        return retiredAmount;
    }

    public BigDecimal getRemainFee() {
        return remainFee;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setRetiredAmount(BigDecimal retiredAmount) {
        this.retiredAmount = retiredAmount;
    }

    /**
     * Any BigDecimal is stored as given, including null, a negative value or one larger than
     * amount.
     */
    public void setRemainFee(BigDecimal remainFee) {
        this.remainFee = remainFee;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundFeeInfoDTO)) return false;
        RefundFeeInfoDTO other = (RefundFeeInfoDTO) o;
        // Checking the other side's canEqual keeps equality symmetric if a subclass restricts it.
        if (!other.canEqual(this)) return false;
        Object this$amount = this.getAmount();
        Object other$amount = other.getAmount();
        // BigDecimal equality includes scale, so amounts of 10 and 10.00 count as different here,
        // although compareTo ranks them equal.
        if (this$amount == null ? other$amount != null : !this$amount.equals(other$amount)) return false;
        Object this$retiredAmount = this.getRetiredAmount();
        Object other$retiredAmount = other.getRetiredAmount();
        if (this$retiredAmount == null ? other$retiredAmount != null : !this$retiredAmount.equals(other$retiredAmount))
            return false;
        Object this$remainFee = this.getRemainFee();
        Object other$remainFee = other.getRemainFee();
        if (this$remainFee == null ? other$remainFee != null : !this$remainFee.equals(other$remainFee)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RefundFeeInfoDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $amount = this.getAmount();
        // With all three fields null, the hash runs 1*59+43 = 102, then 102*59+43 = 6061, then
        // 6061*59+43 = 357642.
        result = result * PRIME + ($amount == null ? 43 : $amount.hashCode());
        Object $retiredAmount = this.getRetiredAmount();
        result = result * PRIME + ($retiredAmount == null ? 43 : $retiredAmount.hashCode());
        Object $remainFee = this.getRemainFee();
        result = result * PRIME + ($remainFee == null ? 43 : $remainFee.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RefundFeeInfoDTO(amount=" + this.getAmount() + ", retiredAmount=" + this.getRetiredAmount() + ", remainFee=" + this.getRemainFee() + ")";
    }
}
