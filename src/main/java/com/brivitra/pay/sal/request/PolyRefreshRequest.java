package com.brivitra.pay.sal.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 支付刷新请求类
 * */
@Data
public class PolyRefreshRequest extends PolyBaseRequest implements Serializable {

    /**
     * 原外部订单编号
     * */
    private String outOrderNumber;


    /**
     * 原交易流水号
     * */
    private String transactionNumber;

}
