package com.brivitra.pay.command;

import lombok.Data;

/**
 * @类名：{@link RefreshThirdCommand}
 * @描述：请求第三方接口刷新订单请求参数
 */
@Data
public class RefreshThirdCommand extends BaseThirdCommand {
    /**
     * @描述：第三方订单号
     */
    private String tradeNo;
    /**
     * @描述：外部订单号
     */
    private String outTradeNo;

}
