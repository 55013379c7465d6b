/*
 * Names an original payment and one of its refunds to refresh, on top of PolyBaseRequest. Each of
 * the four identifiers is capped at 32 characters. The "at least one of each pair" rule appears
 * only in the Swagger text, not in any constraint here.
 */
package com.brivitra.pay.sal.request;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

@Data
public class PolyRefundRefreshRequest extends PolyBaseRequest {

    /**
     * 外部订单编号
     * */
    @Length(max = 32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "外部订单编号", value = "外部订单编号与交易单号必须传入一个")
    private String outOrderNumber;

    /**
     * 原交易流水号
     * */
    @Length(max = 32, message = "transactionNumber不能超过32个字符")
    @ApiModelProperty(name = "交易单号", value = "交易单号与订单编号必须传入一个")
    private String transactionNumber;

    /**
     * 外部退款单号
     * */
    @Length(max = 32, message = "outRefundNumber不能超过32个字符")
    @ApiModelProperty(name = "外部退款单号", value = "外部退款单号与退款建议单号必须传入如一个")
    private String outRefundNumber;

    /**
     * 退款交易单号
     * */
    @Length(max = 32, message = "refundTransactionNumber不能超过32个字符")
    @ApiModelProperty(name = "退款交易单号", value = "退款交易单号与外部退款单号必须传入一个")
    private String refundTransactionNumber;

}
