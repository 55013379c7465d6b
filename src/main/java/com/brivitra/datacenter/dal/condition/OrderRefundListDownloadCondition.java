/*
 * Carries the filters and paging values for exporting a refund list. Request parameters are bound
 * onto the fields by name, and Lombok supplies the accessors.
 */
package com.brivitra.datacenter.dal.condition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@ApiModel
public class OrderRefundListDownloadCondition extends BaseCondition{

    @ApiModelProperty("起始时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date startTime;

    /**
     * This field uses the same strict to-the-second pattern as startTime, so both ends of the
     * range must be sent in that one layout.
     */
    @ApiModelProperty("结束时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;

    @ApiModelProperty("退款订单号")
    private String refundNumber;

    @ApiModelProperty("门店Id")
    private Long storeId;

    @ApiModelProperty("商户Id")
    private Long merchantId;

    @ApiModelProperty("退款单状态")
    private Byte status;

    @ApiModelProperty("退款方式（即支付方式）")
    private Byte payEntry;

    @ApiModelProperty("退款终端（即支付终端）")
    private Byte payTerminal;

    @ApiModelProperty("原订单号")
    private String orderNumber;


    /**
     * Per its description, callers leave this out, so it stays null unless server code sets it.
     */
    @ApiModelProperty("导出接口标签，不对外使用，不需要传")
    private Byte download;

    /**
     * An unsent page number or size defaults to zero.
     */
    private int pageNum;
    private int pageSizes;
}
