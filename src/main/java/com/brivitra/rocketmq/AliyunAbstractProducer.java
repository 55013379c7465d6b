/*
 * Sends bean messages through an Aliyun ONS producer that each subclass supplies via getProducer.
 * send is delaySend with a zero delay. delaySend turns the bean into JSON, wraps it in a Message
 * for the topic and tag, sets a start-deliver time only when the delay is positive, logs the
 * message and sends it. A client exception is logged and becomes a null result, so callers must
 * check for null. shutdown closes the same producer that getProducer returns.
 */
package com.brivitra.rocketmq;

import com.alibaba.fastjson.JSON;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.exception.ONSClientException;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云rocketMq(ONS) 生产者. Like the native producer, a failed send is logged and gives null.
 */
public abstract class AliyunAbstractProducer {

    private static final Logger log = LoggerFactory.getLogger(AliyunAbstractProducer.class);

    protected abstract Producer getProducer();

    public SendResult send(String topic, String tag, Object msgObj) {
        return delaySend(topic, tag, msgObj, 0);
    }

    /**
     * 发送延迟消息, delivered delayMillis after now (0: at once). The body is the bean's JSON in UTF-8.
     */
    public SendResult delaySend(String topic, String tag, Object msgObj, long delayMillis) {
        String eventStr = JSON.toJSONString(msgObj);
        Message message = new Message(topic, tag, eventStr.getBytes(StandardCharsets.UTF_8));
        if (delayMillis > 0) {
            // This is an absolute epoch time: if now is 1,000,000 ms and the delay is 5,000,
            // delivery starts at 1,005,000. A zero or negative delay never reaches this line.
            message.setStartDeliverTime(System.currentTimeMillis() + delayMillis);
        }
        log.info("发送消息：topic={}，tags={}，消息内容json={}，延迟={}ms", topic, tag, eventStr, delayMillis);
        try {
            SendResult sendResult = getProducer().send(message);
            log.info("aliyunMq发送结果为：{}", sendResult);
            return sendResult;
        } catch (ONSClientException e) {
            log.error("content:{}", e);
            return null;
        }
    }

    public void shutdown() {
        getProducer().shutdown();
    }
}
