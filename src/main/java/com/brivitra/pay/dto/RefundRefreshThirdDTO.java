/*
 * Extends BaseThirdDTO with two refund numbers, a refund status byte and an integer refund amount.
 * Equality, hashing and text are defined over only those four fields. Its fields are
 * RefundThirdDTO's minus the two trade numbers, but neither class is a subtype of the other, so an
 * instance of one is never equal to an instance of the other.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class RefundRefreshThirdDTO extends BaseThirdDTO{
    private String tradeRefundNo;
    private String outRefundNo;
    private Byte tradeRefundStatus;
    /**
     * The amount is a whole number held as an Integer. Null is allowed and is handled like any
     * other null field.
     */
    private Integer refundAmount;

    public String getTradeRefundNo() {
        return tradeRefundNo;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public Byte getTradeRefundStatus() {
        return tradeRefundStatus;
    }

    public Integer getRefundAmount() {
        return refundAmount;
    }

    public void setTradeRefundNo(String tradeRefundNo) {
        this.tradeRefundNo = tradeRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public void setTradeRefundStatus(Byte tradeRefundStatus) {
        this.tradeRefundStatus = tradeRefundStatus;
    }

    public void setRefundAmount(Integer refundAmount) {
        this.refundAmount = refundAmount;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundRefreshThirdDTO)) return false;
        RefundRefreshThirdDTO other = (RefundRefreshThirdDTO) o;
        // Asking the other object's canEqual keeps equality symmetric with any subclass that
        // narrows it. Inherited BaseThirdDTO state is not consulted, so objects that differ only
        // there are equal and hash alike.
        if (!other.canEqual(this)) return false;
        Object this$tradeRefundNo = this.getTradeRefundNo();
        Object other$tradeRefundNo = other.getTradeRefundNo();
        if (this$tradeRefundNo == null ? other$tradeRefundNo != null : !this$tradeRefundNo.equals(other$tradeRefundNo))
            return false;
        Object this$outRefundNo = this.getOutRefundNo();
        Object other$outRefundNo = other.getOutRefundNo();
        if (this$outRefundNo == null ? other$outRefundNo != null : !this$outRefundNo.equals(other$outRefundNo))
            return false;
        Object this$tradeRefundStatus = this.getTradeRefundStatus();
        Object other$tradeRefundStatus = other.getTradeRefundStatus();
        if (this$tradeRefundStatus == null ? other$tradeRefundStatus != null : !this$tradeRefundStatus.equals(other$tradeRefundStatus))
            return false;
        Object this$refundAmount = this.getRefundAmount();
        Object other$refundAmount = other.getRefundAmount();
        if (this$refundAmount == null ? other$refundAmount != null : !this$refundAmount.equals(other$refundAmount))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RefundRefreshThirdDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $tradeRefundNo = this.getTradeRefundNo();
        // Fields feed the hash in the same order that equals compares them. With all four null,
        // the value goes 102, 6061, 357642 and finally 357642*59+43 = 21100921.
        result = result * PRIME + ($tradeRefundNo == null ? 43 : $tradeRefundNo.hashCode());
        Object $outRefundNo = this.getOutRefundNo();
        result = result * PRIME + ($outRefundNo == null ? 43 : $outRefundNo.hashCode());
        Object $tradeRefundStatus = this.getTradeRefundStatus();
        result = result * PRIME + ($tradeRefundStatus == null ? 43 : $tradeRefundStatus.hashCode());
        Object $refundAmount = this.getRefundAmount();
        result = result * PRIME + ($refundAmount == null ? 43 : $refundAmount.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RefundRefreshThirdDTO(tradeRefundNo=" + this.getTradeRefundNo() + ", outRefundNo=" + this.getOutRefundNo() + ", tradeRefundStatus=" + this.getTradeRefundStatus() + ", refundAmount=" + this.getRefundAmount() + ")";
    }
}
