/*
 * Holds the filter and paging values for exporting a payment order list. Spring binds request
 * parameters onto the fields by name, and Lombok's @Data generates the accessors, equals, hashCode
 * and toString. The Swagger annotations only describe each field in the API documentation.
 */
package com.brivitra.datacenter.dal.condition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@ApiModel
public class OrderPayListDownloadCondition extends BaseCondition{

    /**
     * Spring parses this text only in the year-month-day hour:minute:second pattern, to the
     * second, and a value in another layout fails to bind to a Date.
     */
    @ApiModelProperty("起始时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;

    @ApiModelProperty("结束时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    @ApiModelProperty("订单号")
    private String orderNumber;

    @ApiModelProperty("门店Id")
    private Long storeId;

    @ApiModelProperty("商户Id")
    private Long merchantId;

    /**
     * Status, entry, terminal and type codes are boxed Bytes, so a filter that is not sent stays
     * null.
     */
    @ApiModelProperty("订单状态")
    private Byte orderPayStatus;


    @ApiModelProperty("退款单状态")
    private Byte orderRefundStatus;

    @ApiModelProperty("支付方式")
    private Byte payEntry;

    @ApiModelProperty("支付终端")
    private Byte payTerminal;

    @ApiModelProperty("支付模式")
    private Byte payType;

    @ApiModelProperty("运营商Id")
    private Long agentId;

    @ApiModelProperty("渠道商Id")
    private Long subAgentId;

    /**
     * These paging fields are primitives with no Swagger description, so an absent parameter
     * leaves them at zero rather than null.
     */
    private int pageNum;
    private int pageSizes;
}
