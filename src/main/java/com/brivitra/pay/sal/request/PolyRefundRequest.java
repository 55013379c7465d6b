/*
 * Carries a refund's input: the original order by external order number or transaction number, the
 * refund's own external number, a reason, and the original and refund amounts in yuan. Its
 * annotations set the limits that a Bean Validation check enforces, and Lombok generates the
 * accessors, equality and string form.
 */
package com.brivitra.pay.sal.request;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class PolyRefundRequest extends PolyBaseRequest {
    @Length(max = 32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "外部订单编号", value = "外部订单编号与交易单号必须传入一个")
    private String outOrderNumber;
    @Length(max = 32, message = "transactionNumber不能超过32个字符")
    @ApiModelProperty(name = "交易单号", value = "交易单号与订单编号必须传入一个")
    private String transactionNumber;
    @NotNull(message = "outRefundNumber必须传入，请传入outRefundNumber后重试")
    @ApiModelProperty(name = "外部退款单号", value = "外部退款单号", required = true)
    private String outRefundNumber;
    @Length(max = 32, message = "refundDesc不能超过32个字符")
    @ApiModelProperty(name = "退款原因", value = "退款原因")
    private String refundDesc;
    /**
     * Both amounts must be present and lie between 0.01 and 999999.99 inclusive, so 0.005 fails
     * the minimum and 1000000 fails the maximum.
     */
    @NotNull(message = "transactionFee必须传入，请传入transactionFee后重试")
    @DecimalMax(value = "999999.99", message = "transactionFee不能超过999999.99")
    @DecimalMin(value = "0.01", message = "transactionFee不能小于0.01")
    @ApiModelProperty(name = "需要发起退款交易的交易金额", value = "需要发起退款交易的交易金额，单位：元", required = true)
    private BigDecimal transactionFee;
    @NotNull(message = "refundFee必须传入，请传入refundFee后重试")
    @DecimalMax(value = "999999.99", message = "refundFee不能超过999999.99")
    @DecimalMin(value = "0.01", message = "refundFee不能小于0.01")
    @ApiModelProperty(name = "需要发起退款的金额", value = "需要发起退款的金额，单位：元", required = true)
    private BigDecimal refundFee;
}
