/*
 * Holds one refund record: title, fee, way, terminal, creation and refund times, refund number,
 * status, message and staff name. Equality and hashing cover all ten fields in declaration order,
 * and a null matches only another null. toString lists the same ten fields in the same order. The
 * class extends only Object, so canEqual here is the root of the symmetric equality check.
 */
package com.brivitra.pay.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class RefundDTO {

    /*
    交易票头
     */
    private String receiptTitle;

    /*
    退款金额
     */
    private BigDecimal refundFee;

    /*
    退款类型
     */
    private Byte refundWay;

    /*
    退款终端
     */
    private Byte refundTerminal;

    /*
    退款单创建时间
     */
    private Date createTime;

    /*
     交易退款时间
     */
    private Date refundTime;

    /*
    退款单号
     */
    private String refundNumber;

    /*
    交易状态
     */
    private Byte status;

    /**
     * 退款说明
     */
    private String message;

    /**
     * 员工名称
     */
    private String staffName;

    public String getReceiptTitle() {
        return receiptTitle;
    }

    public BigDecimal getRefundFee() {
        return refundFee;
    }

    public Byte getRefundWay() {
        return refundWay;
    }

    public Byte getRefundTerminal() {
        return refundTerminal;
    }

    /**
     * getCreateTime and getRefundTime return the stored Date objects themselves, not copies.
     * Changing one through a caller therefore also changes what this record's equals and hashCode
     * return.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public Date getRefundTime() {
        return refundTime;
    }

    public String getRefundNumber() {
        return refundNumber;
    }

    public Byte getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setReceiptTitle(String receiptTitle) {
        this.receiptTitle = receiptTitle;
    }

    public void setRefundFee(BigDecimal refundFee) {
        this.refundFee = refundFee;
    }

    public void setRefundWay(Byte refundWay) {
        this.refundWay = refundWay;
    }

    public void setRefundTerminal(Byte refundTerminal) {
        this.refundTerminal = refundTerminal;
    }

    /**
     * Setters accept null and any value without checks. A null field then matches only another
     * null in equals and adds 43 in hashCode.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setRefundTime(Date refundTime) {
        this.refundTime = refundTime;
    }

    public void setRefundNumber(String refundNumber) {
        this.refundNumber = refundNumber;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    /**
     * Two RefundDTO objects are equal only when each of the ten fields matches by its own equals,
     * or is null on both sides. The first mismatch returns false at once.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RefundDTO)) return false;
        RefundDTO other = (RefundDTO) o;
        // Asking the other side's canEqual lets a subclass that narrows canEqual refuse equality
        // in both directions, so a.equals(b) stays the same as b.equals(a).
        if (!other.canEqual(this)) return false;
        Object this$receiptTitle = this.getReceiptTitle();
        Object other$receiptTitle = other.getReceiptTitle();
        if (this$receiptTitle == null ? other$receiptTitle != null : !this$receiptTitle.equals(other$receiptTitle))
            return false;
        Object this$refundFee = this.getRefundFee();
        Object other$refundFee = other.getRefundFee();
        // BigDecimal.equals compares scale as well as value, so refund fees of 5.0 and 5.00 make
        // the records unequal.
        if (this$refundFee == null ? other$refundFee != null : !this$refundFee.equals(other$refundFee)) return false;
        Object this$refundWay = this.getRefundWay();
        Object other$refundWay = other.getRefundWay();
        if (this$refundWay == null ? other$refundWay != null : !this$refundWay.equals(other$refundWay)) return false;
        Object this$refundTerminal = this.getRefundTerminal();
        Object other$refundTerminal = other.getRefundTerminal();
        if (this$refundTerminal == null ? other$refundTerminal != null : !this$refundTerminal.equals(other$refundTerminal))
            return false;
        Object this$createTime = this.getCreateTime();
        Object other$createTime = other.getCreateTime();
        // Date.equals compares millisecond instants, so two times that print alike but differ in
        // milliseconds still break equality.
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        Object this$refundTime = this.getRefundTime();
        Object other$refundTime = other.getRefundTime();
        if (this$refundTime == null ? other$refundTime != null : !this$refundTime.equals(other$refundTime))
            return false;
        Object this$refundNumber = this.getRefundNumber();
        Object other$refundNumber = other.getRefundNumber();
        if (this$refundNumber == null ? other$refundNumber != null : !this$refundNumber.equals(other$refundNumber))
            return false;
        Object this$status = this.getStatus();
        Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        Object this$message = this.getMessage();
        Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) return false;
        Object this$staffName = this.getStaffName();
        Object other$staffName = other.getStaffName();
        if (this$staffName == null ? other$staffName != null : !this$staffName.equals(other$staffName)) return false;
        return true;
    }

    /**
     * This method is protected so that a subclass can override it and decline equality with plain
     * RefundDTO instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof RefundDTO;
    }

    /**
     * The fields are folded in the same order that equals checks them. The result starts at 1, and
     * each step multiplies by 59 and adds the field hash, or 43 for null. The int arithmetic wraps
     * on overflow without error. Every field is mutable and hashed, so changing one after the
     * object goes into a HashSet or becomes a HashMap key leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $receiptTitle = this.getReceiptTitle();
        result = result * PRIME + ($receiptTitle == null ? 43 : $receiptTitle.hashCode());
        Object $refundFee = this.getRefundFee();
        result = result * PRIME + ($refundFee == null ? 43 : $refundFee.hashCode());
        Object $refundWay = this.getRefundWay();
        result = result * PRIME + ($refundWay == null ? 43 : $refundWay.hashCode());
        Object $refundTerminal = this.getRefundTerminal();
        result = result * PRIME + ($refundTerminal == null ? 43 : $refundTerminal.hashCode());
        Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        Object $refundTime = this.getRefundTime();
        result = result * PRIME + ($refundTime == null ? 43 : $refundTime.hashCode());
        Object $refundNumber = this.getRefundNumber();
        result = result * PRIME + ($refundNumber == null ? 43 : $refundNumber.hashCode());
        Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 43 : $message.hashCode());
        Object $staffName = this.getStaffName();
        result = result * PRIME + ($staffName == null ? 43 : $staffName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields appear as the text null. Byte fields print as numbers, and dates use
        // Date.toString in the default time zone.
        return "RefundDTO(receiptTitle=" + this.getReceiptTitle() + ", refundFee=" + this.getRefundFee() + ", refundWay=" + this.getRefundWay() + ", refundTerminal=" + this.getRefundTerminal() + ", createTime=" + this.getCreateTime() + ", refundTime=" + this.getRefundTime() + ", refundNumber=" + this.getRefundNumber() + ", status=" + this.getStatus() + ", message=" + this.getMessage() + ", staffName=" + this.getStaffName() + ")";
    }
}
