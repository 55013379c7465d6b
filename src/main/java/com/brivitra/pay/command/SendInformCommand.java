/*
 * Lombok data holder for routing an async notification: a send URL, a parameter string,
 * strategyLevel values and nextIndex.
 */
package com.brivitra.pay.command;

import lombok.Data;

import java.util.List;

/**
 * @描述 请求第三方异步通知路由决策参数
 */
@Data
public class SendInformCommand {
    private String sendUrl;
    private String parameter;
    private List<Long> strategyLevel;
    private Integer nextIndex;

}
