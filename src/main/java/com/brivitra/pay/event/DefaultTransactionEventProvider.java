/*
 * Publishes two kinds of delayed RocketMQ messages: order timeout-status refreshes and third-party
 * callback notifications. When rocketmq.system equals "Jubeer", each send fetches the producer
 * bean by name as an AliyunDefaultProducer and passes the delay in milliseconds. Otherwise it
 * fetches the same bean name as a NativeDefaultProducer and passes DelayLevel.get of that delay.
 * Topics and tags come from injected configuration, so no per-call state is kept.
 */
package com.brivitra.pay.event;

import com.brivitra.constant.DelayLevel;
import com.brivitra.pay.command.SendInformCommand;
import com.brivitra.pay.dto.TimeoutStatusRefreshDto;
import com.brivitra.rocketmq.AliyunDefaultProducer;
import com.brivitra.rocketmq.NativeDefaultProducer;
import com.brivitra.util.SpringUtils;

import org.junit.Assert;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DefaultTransactionEventProvider {

    /**
     * Defaults to an empty string, which takes the NativeDefaultProducer branch in both send
     * methods.
     */
    @Value("${rocketmq.system:}")
    private String system;

    @Value("${rocketmq.transaction.topic:}")
    private String transactionTopic;

    @Value("${rocketmq.callback.topic:}")
    private String callbackTopic;

    @Value("${rocketmq.callback.consumer.tag:}")
    private String callbackTag;

    @Value("${rocketmq.transaction.consumer.timeoutStatusRefresh.tag:}")
    private String timeoutStatusRefreshTag;

    /**
     * Fixed delay for every timeout refresh; sendInform ignores it and takes its delay as an
     * argument.
     */
    @Value("${rocketmq.transaction.consumer.timeoutStatusRefresh.timeoutMillis:}")
    private Long timeoutMillis;


    /**
     * 提供订单交易生产者
     * 需要参数：
     *      rocketmq.system 识别是阿里云生产者,还是自制(bean id=“transactionProducer”)
     *
     *
     *      rocketmq.transaction.topic rocketmq消息队列topic
     *      rocketmq.transaction.consumer.timeoutStatusRefresh.tag  超时状态刷新消息的tag
     *      rocketmq.transaction.consumer.timeoutStatusRefresh.timeoutMillis 超时毫秒
     *
     */
    public void sendTimeoutStatusRefresh(TimeoutStatusRefreshDto dto) {
        if("Jubeer".equals(system)) {
            // The producer is looked up at call time rather than injected; if the bean named
            // transactionProducer is not of this type the cast throws ClassCastException.
            AliyunDefaultProducer transactionProducer = (AliyunDefaultProducer) SpringUtils.getBean("transactionProducer");
            Assert.assertNotNull("订单交易生产者不能为null", transactionProducer);
            transactionProducer.delaySend(transactionTopic, timeoutStatusRefreshTag, dto, timeoutMillis);
        } else {
            NativeDefaultProducer defaultProducer = (NativeDefaultProducer) SpringUtils.getBean("transactionProducer");
            Assert.assertNotNull("订单交易生产者不能为null", defaultProducer);
            // The native producer takes a delay level rather than milliseconds, so the configured
            // value goes through DelayLevel.get first.
            defaultProducer.send(transactionTopic, timeoutStatusRefreshTag, dto, DelayLevel.get(timeoutMillis));
        }
    }

    /**
     * 消息通知生产者
     */
    public void sendInform(SendInformCommand command, Long timeoutMillis) {
        // The timeoutMillis parameter shadows the field, so the caller chooses each callback's
        // delay while the refresh delay is fixed by configuration.
        if("Jubeer".equals(system)) {
            AliyunDefaultProducer callbackProducer = (AliyunDefaultProducer) SpringUtils.getBean("callbackProducer");
            Assert.assertNotNull( "回调生产者不能为null", callbackProducer);
            callbackProducer.delaySend(callbackTopic, callbackTag, command, timeoutMillis);
        } else {
            NativeDefaultProducer defaultProducer = (NativeDefaultProducer) SpringUtils.getBean("callbackProducer");
            Assert.assertNotNull("回调生产者不能为null", defaultProducer);
            defaultProducer.send(callbackTopic, callbackTag, command, DelayLevel.get(timeoutMillis));
        }
    }

}
