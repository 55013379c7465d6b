/*
 * Describes one refund with two refund numbers, an amount, a status byte and a refund time kept as
 * text. Unlike the two other Third classes here, it does not extend BaseThirdDTO, so its state is
 * exactly these five fields. Equality, hashing and toString all use those five fields in
 * declaration order.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class RefundInfoThirdDTO {
    private String tradeRefundNo;
    private String outRefundNo;
    /**
     * The amount is an Integer, unlike the BigDecimal fees in RefundDTO and RefundFeeInfoDTO, so
     * it holds whole numbers only. Its unit is not set in this class.
     */
    private Integer refundAmount;
    private Byte tradeRefundStatus;
    /**
     * The time is kept as a String, so equality compares the text exactly. The same instant
     * written in two formats makes the records unequal, and nothing parses or validates the value
     * when it is set.
     */
    private String refundTime;

    public String getTradeRefundNo() {
        return tradeRefundNo;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public Integer getRefundAmount() {
        return refundAmount;
    }

    public Byte getTradeRefundStatus() {
        return tradeRefundStatus;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setTradeRefundNo(String tradeRefundNo) {
        this.tradeRefundNo = tradeRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public void setRefundAmount(Integer refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setTradeRefundStatus(Byte tradeRefundStatus) {
        this.tradeRefundStatus = tradeRefundStatus;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundInfoThirdDTO)) return false;
        RefundInfoThirdDTO other = (RefundInfoThirdDTO) o;
        if (!other.canEqual(this)) return false;
        Object this$tradeRefundNo = this.getTradeRefundNo();
        Object other$tradeRefundNo = other.getTradeRefundNo();
        // A null matches only another null, and the comparison stops at the first field that
        // differs.
        if (this$tradeRefundNo == null ? other$tradeRefundNo != null : !this$tradeRefundNo.equals(other$tradeRefundNo))
            return false;
        Object this$outRefundNo = this.getOutRefundNo();
        Object other$outRefundNo = other.getOutRefundNo();
        if (this$outRefundNo == null ? other$outRefundNo != null : !this$outRefundNo.equals(other$outRefundNo))
            return false;
        Object this$refundAmount = this.getRefundAmount();
        Object other$refundAmount = other.getRefundAmount();
        // Integer.equals compares values, so two separately boxed amounts of 1000 match even where
        // == on them might not.
        if (this$refundAmount == null ? other$refundAmount != null : !this$refundAmount.equals(other$refundAmount))
            return false;
        Object this$tradeRefundStatus = this.getTradeRefundStatus();
        Object other$tradeRefundStatus = other.getTradeRefundStatus();
        // Byte.equals compares the numeric value. The status codes themselves carry no meaning
        // inside this class.
        if (this$tradeRefundStatus == null ? other$tradeRefundStatus != null : !this$tradeRefundStatus.equals(other$tradeRefundStatus))
            return false;
        Object this$refundTime = this.getRefundTime();
        Object other$refundTime = other.getRefundTime();
        if (this$refundTime == null ? other$refundTime != null : !this$refundTime.equals(other$refundTime))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RefundInfoThirdDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $tradeRefundNo = this.getTradeRefundNo();
        // Each step multiplies the running value by 59 and adds the field hash, or 43 for null.
        // Because position changes the multiplier, swapping the two refund numbers between their
        // fields usually gives a different hash.
        result = result * PRIME + ($tradeRefundNo == null ? 43 : $tradeRefundNo.hashCode());
        Object $outRefundNo = this.getOutRefundNo();
        result = result * PRIME + ($outRefundNo == null ? 43 : $outRefundNo.hashCode());
        Object $refundAmount = this.getRefundAmount();
        result = result * PRIME + ($refundAmount == null ? 43 : $refundAmount.hashCode());
        Object $tradeRefundStatus = this.getTradeRefundStatus();
        result = result * PRIME + ($tradeRefundStatus == null ? 43 : $tradeRefundStatus.hashCode());
        Object $refundTime = this.getRefundTime();
        result = result * PRIME + ($refundTime == null ? 43 : $refundTime.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RefundInfoThirdDTO(tradeRefundNo=" + this.getTradeRefundNo() + ", outRefundNo=" + this.getOutRefundNo() + ", refundAmount=" + this.getRefundAmount() + ", tradeRefundStatus=" + this.getTradeRefundStatus() + ", refundTime=" + this.getRefundTime() + ")";
    }
}
