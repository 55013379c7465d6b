/*
 * Carries the outcome of a payment taken with a user authorization code: the transaction number,
 * status, time and settled amounts, plus the request fields echoed back. Lombok @Data generates
 * the accessors, equals, hashCode and toString, so the field names are the property names that the
 * constraints and the Swagger model use. The constraints apply only when a validator runs on an
 * instance. Each @NotNull field then reports its own message, and the fee fields are capped at
 * 999999.99. The optional fields (payTime, discountFee, realPayFee, paidInFee, detail) pass when
 * null, because @Length and @DecimalMax accept null.
 */
package com.brivitra.pay.sal.response;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 接口返回
 */
@Data
public class PolyMicropayResponse extends PolyBaseResponse implements Serializable {

    /**
     * Has no constraint, so unlike status or transactionNumber a null channel id passes
     * validation; being an Integer rather than int, an absent value stays null instead of becoming
     * 0.
     */
    private Integer payChannelId;

    private String payChannelName;

    /**
     * 交易状态，1：待支付；2：支付中；3：支付成功；4：支付失败；5：取消；6：关闭
     */
    @NotNull(message = "status未返回")
    @ApiModelProperty(name = "status", value = "交易状态，1：待支付；2：支付中；3：支付成功；4：支付失败；5：取消；6：关闭", required = true)
    private String status;

    /**
     * 交易单号
     */
    @NotNull(message = "transactionNumber未返回")
    @ApiModelProperty(name = "transactionNumber", value = "交易单号", required = true)
    private String transactionNumber;

    /**
     *支付时间
     */
    @ApiModelProperty(name = "payTime", value = "支付时间，格式yyyy-MM-dd HH:mm:ss")
    private String payTime;

    /**
     * 优惠金额
     */
    @DecimalMax(value="999999.99", message = "discountFee不能超过999999.99")
    @ApiModelProperty(name = "discountFee", value = "优惠金额")
    private BigDecimal discountFee;

    /**
     * 用户实际付款金额
     */
    @DecimalMax(value="999999.99", message = "realPayFee不能超过999999.99")
    @ApiModelProperty(name = "realPayFee", value = "用户实际付款金额")
    private BigDecimal realPayFee;

    /**
     * 商户到账金额
     */
    @DecimalMax(value="999999.99", message = "paidInFee不能超过999999.99")
    @ApiModelProperty(name = "paidInFee", value = "商户到账金额")
    private BigDecimal paidInFee;

    /**
     * 支付入口，0：微信支付；1：支付宝；3：翼支付；
     */
    @NotNull(message = "payEntry未返回")
    @ApiModelProperty(name = "payEntry", value = "支付入口，0：微信支付；1：支付宝；3：翼支付；", required = true)
    private Byte payEntry;

    /**
     * 商品描述
     */
    @NotNull(message = "body未返回")
    @Length(max=32, message = "body不能超过32个字符")
    @ApiModelProperty(name = "body", value = "商品描述", required = true)
    private String body;

    /**
     * 用户授权码
     */
    @NotNull(message = "authCode未返回")
    @Length(max=32, message = "authCode不能超过32个字符")
    @ApiModelProperty(name = "authCode", value = "用户授权码", required = true)
    private String authCode;

    /**
     * 外部订单编号
     */
    @NotNull(message = "outOrderNumber未返回")
    @Length(max=32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "outOrderNumber", value = "外部订单编号", required = true)
    private String outOrderNumber;

    /**
     * 发起交易的金额，单位：元
     */
    @NotNull(message = "transactionFee未返回")
    @DecimalMax(value="999999.99", message = "transactionFee不能超过999999.99")
    @DecimalMin(value="0.01", message = "transactionFee不能小于0.01")
    @ApiModelProperty(name = "transactionFee", value = "发起交易的金额，单位：元", required = true)
    private BigDecimal transactionFee;

    /**
     * 收银台终端ip
     */
    @NotNull(message = "spbillCreateIp未返回")
    @Length(max=32, message = "spbillCreateIp不能超过32个字符")
    @ApiModelProperty(name = "spbillCreateIp", value = "收银台终端ip", required = true)
    private String spbillCreateIp;

    /**
     * 商品详情
     */
    @Length(max=1024, message = "detail不能超过1024个字符")
    @ApiModelProperty(name = "detail", value = "商品详情")
    private String detail;

}
