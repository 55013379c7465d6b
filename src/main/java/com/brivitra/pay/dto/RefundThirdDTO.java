/*
 * Extends BaseThirdDTO with two trade numbers and two refund numbers, plus a refund status byte
 * and an integer amount. Equality, hashing and toString use these six fields in declaration order
 * and ignore anything inherited. The fields cover all of RefundRefreshThirdDTO's and more, but the
 * two classes are unrelated by inheritance, so an instance of one never equals an instance of the
 * other.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class RefundThirdDTO extends BaseThirdDTO {

    /**
     * The trade numbers and refund numbers are independent strings. Nothing here ties a refund
     * number to its trade or rejects blank values.
     */
    private String tradeNo;
    private String outTradeNo;
    private String tradeRefundNo;
    private String outRefundNo;
    private Byte tradeRefundStatus;
    /**
     * Integer.hashCode is the value itself, so an amount of 0 and a null amount add different
     * terms to the hash, 0 and 43.
     */
    private Integer refundAmount;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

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

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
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
        if (!(o instanceof RefundThirdDTO)) return false;
        RefundThirdDTO other = (RefundThirdDTO) o;
        // Checking canEqual on the other object means a subclass that restricts equality gets the
        // same answer in both directions.
        if (!other.canEqual(this)) return false;
        Object this$tradeNo = this.getTradeNo();
        Object other$tradeNo = other.getTradeNo();
        if (this$tradeNo == null ? other$tradeNo != null : !this$tradeNo.equals(other$tradeNo)) return false;
        Object this$outTradeNo = this.getOutTradeNo();
        Object other$outTradeNo = other.getOutTradeNo();
        // An empty outTradeNo and a null one are not equal, because the null side matches only
        // another null.
        if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo))
            return false;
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
        return other instanceof RefundThirdDTO;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, and for each of the six fields it multiplies by 59 and then adds
        // the field hash, or 43 for null. With all six null the fifth step reaches 1244954382, and
        // the sixth overflows int and wraps to 437864549 without error.
        final int PRIME = 59;
        int result = 1;
        Object $tradeNo = this.getTradeNo();
        result = result * PRIME + ($tradeNo == null ? 43 : $tradeNo.hashCode());
        Object $outTradeNo = this.getOutTradeNo();
        result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        Object $tradeRefundNo = this.getTradeRefundNo();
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
        // Only the six fields are printed, so inherited BaseThirdDTO values do not appear in the
        // text.
        return "RefundThirdDTO(tradeNo=" + this.getTradeNo() + ", outTradeNo=" + this.getOutTradeNo() + ", tradeRefundNo=" + this.getTradeRefundNo() + ", outRefundNo=" + this.getOutRefundNo() + ", tradeRefundStatus=" + this.getTradeRefundStatus() + ", refundAmount=" + this.getRefundAmount() + ")";
    }
}
