/*
 * Concrete native producer that wraps a non-null MQProducer given at construction and exposes its
 * lifecycle. Call start before sending through the inherited send. A start failure is only logged,
 * not thrown, unlike the consumer base, so start itself gives the caller no signal.
 */
package com.brivitra.rocketmq;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.MQProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 原生rocketMq 生产者
 */
public class NativeDefaultProducer extends NativeAbstractProducer {

    private static final Logger log = LoggerFactory.getLogger(NativeDefaultProducer.class);

    private MQProducer mqProducer;

    @Override
    protected MQProducer getProducer() {
        return mqProducer;
    }

    public void start(){
        try {
            mqProducer.start();
        }catch (MQClientException e){
            log.error("context:{}", e);
        }
    }

    public void shutdown(){
        mqProducer.shutdown();
    }

    public NativeDefaultProducer(MQProducer producer){
        if(producer == null){
            throw new IllegalArgumentException("producer is null!");
        }
        this.mqProducer = producer;
    }
}
