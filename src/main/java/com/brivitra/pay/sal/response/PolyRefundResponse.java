/*
 * Holds the result of a refund request: the refund and original transaction identifiers, a refund
 * status code and the fee amounts in yuan. Bean Validation constraints reject missing required
 * fields, identifiers over 32 characters and amounts outside their bounds, and Lombok generates
 * the accessors.
 */
package com.brivitra.pay.sal.response;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 申请退款响应
 */
@Data
public class PolyRefundResponse extends PolyBaseResponse {
    @NotNull(message = "refundTransactionNumber未返回")
    @Length(max = 32, message = "refundTransactionNumber不能超过32个字符")
    @ApiModelProperty(name = "退款交易单号", value = "退款交易单号", required = true)
    private String refundTransactionNumber;

    /**
     * Status is a String carrying a numeric code from 1 to 6 as listed; no constraint limits it to
     * those values.
     */
    @NotNull(message = "status未返回")
    @ApiModelProperty(name = "交易状态", value = "交易状态，1：待退款；2：退款中；3：退款成功；4：退款失败；5：取消；6：关闭", required = true)
    private String status;

    /**
     * Only an upper bound applies, so null, zero or negative amounts pass validation. The two
     * fields below follow the same rule.
     */
    @DecimalMax(value = "999999.99", message = "refundDiscountFee不能超过999999.99")
    @ApiModelProperty(name = "扣除退款的优惠金额", value = "扣除退款的优惠金额")
    private BigDecimal refundDiscountFee;

    @DecimalMax(value = "999999.99", message = "refundRealPayFee不能超过999999.99")
    @ApiModelProperty(name = "扣除退款的优惠金额", value = "扣除退款的优惠金额")
    private BigDecimal refundRealPayFee;

    @DecimalMax(value = "999999.99", message = "refundPaidInFee不能超过999999.99")
    @ApiModelProperty(name = "扣除退款的优惠金额", value = "扣除退款的优惠金额")
    private BigDecimal refundPaidInFee;

    @NotNull(message = "outOrderNumber未返回")
    @Length(max = 32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "外部订单编号", value = "外部订单编号", required = true)
    private String outOrderNumber;

    @NotNull(message = "transactionNumber未返回")
    @Length(max = 32, message = "transactionNumber不能超过32个字符")
    @ApiModelProperty(name = "交易单号", value = "交易单号", required = true)
    private String transactionNumber;

    /**
     * Required, but unlike the other identifiers it has no length limit.
     */
    @NotNull(message = "outRefundNumber未返回")
    @ApiModelProperty(name = "外部退款单号", value = "外部退款单号", required = true)
    private String outRefundNumber;

    /**
     * Optional: a null value passes, and only the 32-character limit is checked.
     */
    @Length(max = 32, message = "refundDesc不能超过32个字符")
    @ApiModelProperty(name = "退款原因", value = "退款原因")
    private String refundDesc;

    /**
     * Both bounds are inclusive, so 0.01 and 999999.99 pass while 0.00 or 1000000.00 fail.
     */
    @NotNull(message = "transactionFee未返回")
    @DecimalMax(value = "999999.99", message = "transactionFee不能超过999999.99")
    @DecimalMin(value = "0.01", message = "transactionFee不能小于0.01")
    @ApiModelProperty(name = "需要发起退款交易的交易金额", value = "需要发起退款交易的交易金额，单位：元", required = true)
    private BigDecimal transactionFee;

    @NotNull(message = "refundFee未返回")
    @DecimalMax(value = "999999.99", message = "refundFee不能超过999999.99")
    @DecimalMin(value = "0.01", message = "refundFee不能小于0.01")
    @ApiModelProperty(name = "需要发起退款的金额", value = "需要发起退款的金额，单位：元", required = true)
    private BigDecimal refundFee;
}
