/*
 * Carries a card-swipe payment request, where the payer presents an authorization code, on top of
 * the fields of PolyBaseRequest, with Lombok @Data generating accessors, equals, hashCode and
 * toString. The Bean Validation annotations apply only when a validator runs on an instance.
 * payEntry, body, authCode, outOrderNumber, transactionFee and spbillCreateIp must then be
 * non-null. String fields are capped at 32 characters, except detail at 1024. transactionFee must
 * lie between 0.01 and 999999.99 inclusive. faceTag, detail and needQuery may stay null, and the
 * Swagger annotations only document the fields.
 */
package com.brivitra.pay.sal.request;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

/**
 * 刷卡支付请求类
 * */
@Data
public class PolyMicropayRequest extends PolyBaseRequest {

    /**
     * 支付入口
     * 0：微信支付
     * 1：支付宝支付
     * 3：翼支付
     * */
    @NotNull(message = "payEntry必须传入，请传入payEntry后重试")
    @ApiModelProperty(name = "支付入口", value = "支付入口，0：微信支付；1：支付宝；3：翼支付；", required = true)
    private Byte payEntry;

    /**
     * 刷脸支付标识，传1为刷脸支付，不传为常规支付
     * */
    @ApiModelProperty(name = "刷脸支付标识", value = "刷脸支付标识，传1为刷脸支付，不传为常规支付")
    private Byte faceTag;


    @NotNull(message = "body必须传入，请传入body后重试")
    @Length(max = 32, message = "body不能超过32个字符")
    @ApiModelProperty(name = "商品描述", value = "商品描述，交易必要字段", required = true)
    private String body;


    /**
     * 用户授权码
     * */
    @NotNull(message = "authCode必须传入，请传入authCode后重试")
    @Length(max = 32, message = "authCode不能超过32个字符")
    @ApiModelProperty(name = "用户授权码", value = "用户授权码", required = true)
    private String authCode;


    /**
     * 外部订单编号
     * */
    @NotNull(message = "outOrderNumber必须传入，请传入outOrderNumber后重试")
    @Length(max = 32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "外部订单编号", value = "外部订单编号", required = true)
    private String outOrderNumber;


    /**
     * 交易金额
     * */
    @NotNull(message = "transactionFee必须传入，请传入transactionFee后重试")
    @DecimalMax(value = "999999.99", message = "transactionFee不能超过999999.99")
    @DecimalMin(value = "0.01", message = "transactionFee不能小于0.01")
    @ApiModelProperty(name = "发起交易的金额", value = "发起交易的金额，单位：元", required = true)
    private BigDecimal transactionFee;


    /**
     * 收银台终端ip
     * */
    @NotNull(message = "spbillCreateIp必须传入，请传入spbillCreateIp后重试")
    @Length(max = 32, message = "spbillCreateIp不能超过32个字符")
    @ApiModelProperty(name = "收银台终端ip", value = "收银台终端ip", required = true)
    private String spbillCreateIp;



    /**
     * 商品详情
     * */
    @Length(max = 1024, message = "detail不能超过1024个字符")
    @ApiModelProperty(name = "商品详情", value = "商品详情，非必要参数，用于区分商品详情，如需适用官方卡券必须根据官方要求进行转换")
    private String detail;

    /**
     * 是否需要支付中状态轮询 0-不需要 1-需要  不传默认需要
     * */
    @ApiModelProperty(name = "needQuery", value = "是否需要支付中状态轮询 0-不需要 1-需要 不传默认需要")
    private Byte needQuery;

}
