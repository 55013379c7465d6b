/*
 * Result of a unified pay order: the chosen pay channel's id and name, plus payment info.
 */
package com.brivitra.pay.sal.response;

import java.io.Serializable;

import lombok.Data;

/**
 * POLY支付统一下单响应类
 */
@Data
public class PolyUnifiedPayResponse extends PolyBaseResponse implements Serializable {
    private Integer payChannelId;

    private String payChannelName;

    private String payInfo;
}
