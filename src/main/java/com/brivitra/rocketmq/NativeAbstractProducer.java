/*
 * Base for RocketMQ producers that send delayed messages. send serializes the bean to JSON,
 * encodes it as UTF-8, stamps the delay level and passes the message to the subclass's producer.
 * Broker, client, encoding and interrupt failures are logged and reported by a null return rather
 * than thrown, so callers must check the result.
 */
package com.brivitra.rocketmq;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.DelayLevel;

import java.io.UnsupportedEncodingException;

import org.apache.rocketmq.client.exception.MQBrokerException;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.MQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.remoting.exception.RemotingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 原生rocketMq 生产者
 */
public abstract class NativeAbstractProducer {

    private static final Logger log = LoggerFactory.getLogger(NativeAbstractProducer.class);



    protected abstract MQProducer getProducer();

    /**
     * 发送延迟消息
     * @param topic     topic
     * @param tag       tag
     * @param msgObj    消息bean
     * @param level     延迟时间级别
     */
    public SendResult send(String topic,String tag,Object msgObj, DelayLevel level){
        try {
            String eventStr = JSON.toJSONString(msgObj);
            byte[] eventBytes = eventStr.getBytes("utf-8");
            Message message = new Message(topic, tag, eventBytes);
            // The broker holds the message back for the delay tied to this level, and level must
            // not be null.
            message.setDelayTimeLevel(level.getLevel());

            MQProducer producer = getProducer();
            //默认发送失败重试2次  设为1次为尽量达成精确  同时可以再调用sdk
            if (producer instanceof DefaultMQProducer) {
                ((DefaultMQProducer)producer).setRetryTimesWhenSendFailed(1);
            }
            log.info("发送消息：topic={}，tags={}，消息内容json={}，消息体message={}",topic, tag, eventStr, message);
            SendResult sendResult = producer.send(message);
            log.info("navtiveMq发送结果为：{}",sendResult);
            return sendResult;
        }catch (UnsupportedEncodingException e){
            log.error("content:{}",e);
        }catch (InterruptedException e){
            log.error("content:{}",e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the call chain to see.
            Thread.currentThread().interrupt();
        }catch (RemotingException | MQBrokerException | MQClientException e){
            log.error("content:{}",e);
        }
        return null;
    }
}
