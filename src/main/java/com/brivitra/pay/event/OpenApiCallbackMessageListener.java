/*
 * Consumes a queue message carrying a callback request: the body is decoded as UTF-8, parsed as
 * JSON into a SendInformCommand and passed to PayService.sendInform. Success commits the message.
 * Any exception, whether from parsing or sending, returns ReconsumeLater so the broker delivers
 * the message again.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.SendInformCommand;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenApiCallbackMessageListener implements MessageListener {

    private static final Logger log = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayService payService;

    @Override
    public Action consume(Message message, ConsumeContext consumeContext) {
        log.info("======老的阿里云mq消费者开始工作==========");
        // The charset is given explicitly so decoding does not depend on the platform default.
        final String msgBody = new String(message.getBody(), StandardCharsets.UTF_8);
        log.info("回调第三方，接收消息：{}；消息体：{}", message, msgBody);
        try {
            SendInformCommand sendInformCommand = JSON.parseObject(msgBody, SendInformCommand.class);

            payService.sendInform(sendInformCommand);
            log.info("消息MsgID[{}]消费成功！", message.getMsgID());

            return Action.CommitMessage;
        }catch (Exception e){
            log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}",message.getMsgID(),e.getMessage());
            // Logs the whole exception, with its stack trace; the line above logs only its message
            // text.
            log.error("context:{}", e);
            return Action.ReconsumeLater;
        }
    }
}
