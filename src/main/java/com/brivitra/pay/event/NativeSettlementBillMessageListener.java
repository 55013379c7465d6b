/*
 * Pulls raw messages from the push consumer qualified as settlementBillConsumer and parses each
 * UTF-8 JSON body into a GetBillCommand. When checkThreshold() is true, it builds a mail title and
 * a body joined with <br> and hands them to SettlementNoticeService. Otherwise it increments
 * currentTimes and calls getAndStoreBill with the updated command. Download failures are logged
 * and not rethrown. Parse failures, which happen outside any try block, propagate to the base
 * consumer.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.pay.OrderBillStorageService;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.pay.impl.SettlementNoticeService;
import com.brivitra.rocketmq.NativeAbstractConsumer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 获取对账单错误消息消费者
 *
 */
@Component
public class NativeSettlementBillMessageListener extends NativeAbstractConsumer {

    private final static Logger log = LoggerFactory.getLogger("MQ");


    public static final String FUNCTION_DESC = "获取对账单出错";

    /**
     * Line break inserted between mail text parts and inside the error template.
     */
    private static final String LINEFEED = "<br>";

    @Autowired
    private OrderBillStorageService orderBillStorageService;

    @Autowired
    private SettlementNoticeService settlementNoticeService;
    
    private DefaultMQPushConsumer consumer;

    @Override
    protected void consume(MessageExt messageExt) throws UnsupportedEncodingException {
        String messageBody = new String(messageExt.getBody(), StandardCharsets.UTF_8);
        // Parsing sits outside the try block, so malformed JSON throws straight out of consume()
        // to NativeAbstractConsumer.
        GetBillCommand command = JSON.parseObject(messageBody, GetBillCommand.class);
        log.info("处理{}接收消息，内容为：{}", FUNCTION_DESC,messageBody);
        Integer currentTimes = command.getCurrentTimes();
        if (command.checkThreshold()) {
            String resultErrMsg = buildTemplateErrorMessage(String.valueOf(command.getThresholdTimes()),command.getErrorMsg().toString());
            log.error("{}下载对账单失败", command.getDate());
            String title = "【示例支付】下载对账单失败：" + command.getDate();
            String text = "各位大侠，小弟对".concat(command.getDate()).concat("对账单截胡失败，请来哆啦A梦借助时光机回到过去再尝试一次").concat(LINEFEED).concat(resultErrMsg);
            // No download is attempted once the threshold is reached; getErrorMsg() must be
            // non-null because toString() is called on it.
            settlementNoticeService.sendExceptionMail(title,text);
        } else {
            // For example, a command arriving with currentTimes 1 goes to getAndStoreBill with 2;
            // the count must be non-null because it is unboxed.
            command.setCurrentTimes(currentTimes + 1);
            log.info("处理{}重试，第{}次请求", FUNCTION_DESC,command.getCurrentTimes());
            try{
                orderBillStorageService.getAndStoreBill(command);
            } catch (Exception e) {
                // The failure is only logged; consume() still returns normally.
                log.error("context:{}",e);
            }
        }
    }

    @Override
    protected DefaultMQPushConsumer getConsumer() {
        return consumer;
    }

    /**
     * The qualifier chooses the settlementBillConsumer bean, which getConsumer() hands to the base
     * class.
     */
    public NativeSettlementBillMessageListener(@Qualifier("settlementBillConsumer") DefaultMQPushConsumer consumer) {
        this.consumer = consumer;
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
