/*
 * Checks a request that looks up refunds by the last four characters of the refund number.
 */
package com.brivitra.datacenter.dal.condition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Data;
import org.hibernate.validator.constraints.Length;

@Data
@ApiModel
public class RefundListByIndexRefundNumberCondition extends BaseCondition{

    @ApiModelProperty("退款单后四位")
    @NotNull(message = "退款单后四位不能为空")
    @Length(min = 4,max = 4,message = "退款单号长度不是4位")
    private String indexRefundNumber;
}
