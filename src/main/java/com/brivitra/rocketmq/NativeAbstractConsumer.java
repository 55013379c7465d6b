/*
 * Base for RocketMQ push consumers: a subclass supplies the DefaultMQPushConsumer and the
 * per-message handling, init wires that handling into a concurrent listener, and start and
 * shutdown drive the client. init must run before start, because a push consumer needs its
 * listener registered before it starts. init, start and shutdown each call getConsumer separately,
 * so it should return the same instance every time.
 */
package com.brivitra.rocketmq;

import java.io.UnsupportedEncodingException;

import lombok.Data;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 原生rocketMq 消费者
 */
@Data
public abstract class NativeAbstractConsumer {

    private static final Logger log = LoggerFactory.getLogger(NativeAbstractConsumer.class);

    public void init(){
        DefaultMQPushConsumer consumer = getConsumer();
        // A whole batch shares one status. If any message throws, the batch is returned for
        // redelivery, including messages already handled, so consume must tolerate repeats.
        consumer.registerMessageListener((MessageListenerConcurrently) (list, context) -> {
            try {
                for (MessageExt messageExt : list) {
                    consume(messageExt);
                }
            }catch (Exception e){
                log.error("context:{}",e);
                //重试
                return ConsumeConcurrentlyStatus.RECONSUME_LATER;
            }
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });

        log.info("#################################通知服务消费者开始工作了#################################");
    }

    protected abstract void consume(MessageExt message) throws UnsupportedEncodingException;

    protected abstract DefaultMQPushConsumer getConsumer();

    public void start(){
        try {
            getConsumer().start();
        }catch (MQClientException e){
            log.error("context:{}",e);
            throw new IllegalStateException("consumer failed to start", e);
        }
    }

    public void shutdown(){
        getConsumer().shutdown();
    }
}
