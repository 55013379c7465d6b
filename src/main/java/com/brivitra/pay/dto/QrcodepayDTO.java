/*
 * Holds a payment URL and a trade number on top of whatever BaseThirdDTO carries, with value
 * equality, hashing and text built from only these two fields.
 */
package com.brivitra.pay.dto;

import lombok.Data;

@Data
public class QrcodepayDTO extends BaseThirdDTO{
    private String paymentUrl;
    private String tradeNo;

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof QrcodepayDTO)) return false;
        QrcodepayDTO other = (QrcodepayDTO) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass narrows
        // canEqual. Fields inherited from BaseThirdDTO are never compared here, so two objects
        // that differ only in those count as equal.
        if (!other.canEqual(this)) return false;
        Object this$paymentUrl = this.getPaymentUrl();
        Object other$paymentUrl = other.getPaymentUrl();
        if (this$paymentUrl == null ? other$paymentUrl != null : !this$paymentUrl.equals(other$paymentUrl))
            return false;
        Object this$tradeNo = this.getTradeNo();
        Object other$tradeNo = other.getTradeNo();
        if (this$tradeNo == null ? other$tradeNo != null : !this$tradeNo.equals(other$tradeNo)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof QrcodepayDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $paymentUrl = this.getPaymentUrl();
        // A null field adds 43 instead of a hash. With both fields null the result is
        // (1*59+43)*59+43 = 6061.
        result = result * PRIME + ($paymentUrl == null ? 43 : $paymentUrl.hashCode());
        Object $tradeNo = this.getTradeNo();
        result = result * PRIME + ($tradeNo == null ? 43 : $tradeNo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "QrcodepayDTO(paymentUrl=" + this.getPaymentUrl() + ", tradeNo=" + this.getTradeNo() + ")";
    }
}
