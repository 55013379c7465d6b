package com.brivitra.pay.command;

import lombok.Data;

/**
 * @类名：{@link RefundRefreshThirdCommand}
 * @描述：请求第三方接口刷新退款订单请求参数
 */
@Data
public class RefundRefreshThirdCommand extends BaseThirdCommand {
    /**
     * @描述：第三方退款订单号
     */
    private String tradeRefundNo;
    /**
     * @描述：退款外部订单号
     */
    private String outRefundNo;

}
