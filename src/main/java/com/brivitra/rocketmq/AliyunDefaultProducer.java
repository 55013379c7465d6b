/*
 * Wraps an Aliyun ONS Producer given at construction, rejecting null there, and hands that same
 * instance back through the getProducer override.
 */
package com.brivitra.rocketmq;

import com.aliyun.openservices.ons.api.Producer;

/**
 * 适用于阿里云rocketmq的生产者
 */
public class AliyunDefaultProducer extends AliyunAbstractProducer {

    private Producer producer;

    public AliyunDefaultProducer(Producer producer){
        if(producer == null){
            throw new IllegalArgumentException("producer is null!");
        }
        this.producer = producer;
    }

    @Override
    protected Producer getProducer() {
        return this.producer;
    }
}
