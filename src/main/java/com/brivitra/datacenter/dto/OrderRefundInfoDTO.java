package com.brivitra.datacenter.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 交易流水信息对象
 */
@Data
public class OrderRefundInfoDTO {

    /**
     * 支付方式编号
     */
    private Integer payChannelId;

    /**
     * 支付方式名称
     */
    private String payChannelName;

    /**
     * 交易流水表id
     */
    private Long orderId;

    /**
     * 退款流水表id
     */
    private Long id;

    /**
     * 退款状态
     */
    private Byte status;

    /**
     * 退款时间
     */
    private Date refundTime;

    /**
     * 退款对应交易流水信息
     */
    private OrderPayInfoDTO orderPayInfoDTO;

    /**
     * 订单创建时间
     */
    private Date createTime;


    /**
     * 退款单号
     */
    private String refundNumber;

    /**
     * 订单编号
     */
    private String orderNumber;

    /**
     * 订单金额
     */
    private BigDecimal amount;

    /**
     * 支付入口
     */
    private Byte payEntry;

    /**
     * 支付终端
     */
    private Byte payTerminal;

    /**
     * 操作人
     */
    private String staffName;

    /**
     * 门店名字
     */
    private String storeName;

    /**
     * 商家名字
     */
    private String merchantName;

    /**
     * 所属总代名字
     */
    private String agentName;

    /**
     * 所属二代名字
     */
    private String subAgentName;

    /**
     * 失败原因
     */
    private String errMsg;

}
