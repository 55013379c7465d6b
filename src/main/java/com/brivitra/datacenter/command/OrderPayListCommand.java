/*
 * Carries one pay order row as a mutable bean, and Lombok's @Data generates getters, setters,
 * equals, hashCode and toString for every field.
 */
package com.brivitra.datacenter.command;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class OrderPayListCommand {

    /**
     * All fields are wrapper or reference types, so any of them can be null. The status, entry,
     * terminal and type codes are held as Byte values.
     */
    private Long id;

    /**
     * 支付订单号
     */
    private String orderNumber;

    /**
     * 退款订单号
     */
    private String refundNumber;

    /**
     * 订单创建时间
     */
    private Date createTime;

    /**
     * 支付时间
     */
    private Date payTime;

    /**
     * 支付状态
     */
    private Byte orderPayStatus;

    /**
     * 退款状态
     */
    private Byte orderRefundStatus;

    /**
     * 支付金额
     */
    private BigDecimal amount;

    /**
     * 支付入口
     */
    private Byte payEntry;

    /**
     * 商户终端
     */
    private Byte payTerminal;

    /**
     * 支付方式
     */
    private Byte payType;

    /**
     * 门店名称
     */
    private String storeName;

    /**
     * 员工名称
     */
    private String staffName;

    /**
     * 平台商户名称
     */
    private String merchantName;

    /**
     * A代理商名称
     */
    private String agentName;

    /**
     * B代理商名称
     */
    private String subAgentName;

}
