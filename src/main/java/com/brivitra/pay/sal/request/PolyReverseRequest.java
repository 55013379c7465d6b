/*
 * Carries a reversal request that names the order by an external order number; Lombok generates
 * the accessors, equality and string form.
 */
package com.brivitra.pay.sal.request;

import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class PolyReverseRequest extends PolyBaseRequest {
    @Length(max = 32, message = "outOrderNumber不能超过32个字符")
    @ApiModelProperty(name = "外部订单编号", value = "外部订单编号与交易单号必须传入一个")
    private String outOrderNumber;
}
