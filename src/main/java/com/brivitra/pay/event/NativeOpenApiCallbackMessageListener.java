/*
 * Receives callback-notification messages from the push consumer qualified as
 * openApiCallbackConsumer. Each UTF-8 JSON body is parsed into a SendInformCommand and passed to
 * PayService.sendInform. The consumer arrives through the constructor and is returned to
 * NativeAbstractConsumer by getConsumer(), with consume() as the per-message hook. Any parse or
 * send failure is wrapped in a RuntimeException and rethrown.
 */
package com.brivitra.pay.event;

import com.alibaba.fastjson.JSON;
import com.brivitra.pay.PayService;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.rocketmq.NativeAbstractConsumer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class NativeOpenApiCallbackMessageListener extends NativeAbstractConsumer {

    private final static Logger log = LoggerFactory.getLogger("MQ");

    @Autowired
    private PayService payService;

    private DefaultMQPushConsumer consumer;

    /**
     * 具体消费消息的业务方法
     *
     * @param messageExt 消息对象
     * @throws UnsupportedEncodingException
     */
    @Override
    protected void consume(MessageExt messageExt) throws UnsupportedEncodingException {
        String messageId = messageExt.getMsgId();
        // Decoding with a Charset object cannot throw UnsupportedEncodingException; that exception
        // appears only in the overridden signature.
        String messageBody = new String(messageExt.getBody(), StandardCharsets.UTF_8);
        log.info("=================新mq回调消费者=============");
        log.info("回调第三方，接收消息id：{}；消息体：{}", messageId, messageBody);
        try {
            SendInformCommand sendInformCommand = JSON.parseObject(messageBody, SendInformCommand.class);
            payService.sendInform(sendInformCommand);
            log.info("消息MsgID[{}]消费成功！", messageId);
        } catch (Exception e) {
            // Log the failure and rethrow so the message is not counted as consumed.
            log.error("消息MsgID[{}]消费失败！会重试,错误原因：{}", messageId, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    protected DefaultMQPushConsumer getConsumer() {
        return consumer;
    }

    public NativeOpenApiCallbackMessageListener(@Qualifier("openApiCallbackConsumer") DefaultMQPushConsumer consumer) {
        this.consumer = consumer;
    }
}
