/*
 * Consumes GetBillCommand messages tagged TAG_GET_BILL_ERROR on the settlement topic. It either
 * retries the bill download or, once checkThreshold() is true, sends an exception mail. The bean
 * exists only when both rocketmq.settlement.topic and rocketmq.settlement.getBill.group are set.
 * The retry path bumps currentTimes on the command itself before passing it to getAndStoreBill, so
 * the count travels with the command.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import org.apache.rocketmq.spring.annotation.RocketMQMessageListener;
import org.apache.rocketmq.spring.core.RocketMQListener;
import com.brivitra.pay.OrderBillStorageService;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.pay.impl.SettlementNoticeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 获取对账单错误消息消费者
 */
@Component
@ConditionalOnProperty(prefix = "rocketmq",value = {"settlement.topic","settlement.getBill.group"})
@RocketMQMessageListener(topic = "${rocketmq.settlement.topic}",consumerGroup = "${rocketmq.settlement.getBill.group}",selectorExpression = "TAG_GET_BILL_ERROR")
public class GetBillErrorConsumer implements RocketMQListener<GetBillCommand> {

    private static final Logger log = LoggerFactory.getLogger(GetBillErrorConsumer.class);

    public static final String FUNCTION_DESC = "获取对账单出错";

    private static final String LINEFEED = "<br>";

    @Autowired
    private OrderBillStorageService orderBillStorageService;

    @Autowired
    private SettlementNoticeService settlementNoticeService;

    @Override
    public void onMessage(GetBillCommand message) {
        final String eventStr = JSON.toJSONString(message);
        log.info("处理{}接收消息，内容为：{}", FUNCTION_DESC,eventStr);
        Integer currentTimes = message.getCurrentTimes();
        // On this branch no further download is tried; getErrorMsg() must be non-null because
        // toString() is called on it for the template.
        if (message.checkThreshold()) {
            String resultErrMsg = buildTemplateErrorMessage(String.valueOf(message.getThresholdTimes()),message.getErrorMsg().toString());
            log.error("{}下载对账单失败", message.getDate());
            String title = "【示例支付】下载对账单失败：" + message.getDate();
            String text = "各位大侠，小弟对".concat(message.getDate()).concat("对账单截胡失败，请来哆啦A梦借助时光机回到过去再尝试一次").concat(LINEFEED).concat(resultErrMsg);
            settlementNoticeService.sendExceptionMail(title,text);
        } else {
            // currentTimes must be non-null because the +1 unboxes it; for example, 2 becomes 3
            // and is logged as the third request.
            message.setCurrentTimes(currentTimes + 1);
            log.info("处理{}重试，第{}次请求", FUNCTION_DESC,message.getCurrentTimes());
            try{
                orderBillStorageService.getAndStoreBill(message);
            } catch (Exception e) {
                log.error("context:{}",e);
            }
        }
    }

    /**
     * 构建模板错误内容
     * @param params 对应模板中标识
     */
    private String buildTemplateErrorMessage(String... params) {
        // params[0] is the threshold count and params[1] the error text, so callers pass at least
        // two; ("3","timeout") gives 获取对账单出错次数达到警告值3次，错误信息：<br>timeout.
        StringBuilder result = new StringBuilder();
        result.append(FUNCTION_DESC).append("次数达到警告值").append(params[0]).append("次，").append("错误信息：").append(LINEFEED).append(params[1]);
        return result.toString();
    }
}
