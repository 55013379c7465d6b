/*
 * Publishes the QR-code batch and merchant-creation messages, using either the Aliyun ONS producer
 * or the native RocketMQ producer depending on the rocketmq.system property. Each send fetches a
 * producer bean by name from the Spring context at call time. It casts that bean to the producer
 * type of the chosen system and sends to the shared simple topic with the tag configured for that
 * event.
 */
package com.brivitra.management.event;

import com.brivitra.constant.DelayLevel;
import com.brivitra.rocketmq.AliyunDefaultProducer;
import com.brivitra.rocketmq.NativeDefaultProducer;
import com.brivitra.util.SpringUtils;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SimpleEventProvider {

    private static final Logger log = LoggerFactory.getLogger("MQ");

    @Value("${rocketmq.nameSrvAddr:}")
    private String nameSrvAddr;

    /**
     * Only one literal value selects the Aliyun producers. Any other value, including the empty
     * default, selects the native producers.
     */
    @Value("${rocketmq.system:}")
    private String system;

    @Value("${rocketmq.simple.topic:}")
    private String simpleTopic;

    @Value("${rocketmq.qrcode.batch.create.tag:}")
    private String qrcodeBatchCreateTag;

    @Value("${rocketmq.management.merchantCreateToUnipay.tag:}")
    private String merchantCreateToUnipayTag;

    @Value("${rocketmq.qrcode.batch.groupId:}")
    private String qrcodeBatchGroupId;

    @Value("${rocketmq.management.merchantCreateToUnipay.groupId:}")
    private String merchantCreateToUnipayGroupId;

    /**
     * The qrcodeBatchProducer bean must be of the type that matches system, or the cast throws
     * ClassCastException.
     */
    public void sendQrcodeBatchCreate (Long id) {
        if ("Jubeer".equals(system)) {
            AliyunDefaultProducer producer = (AliyunDefaultProducer) SpringUtils.getBean("qrcodeBatchProducer");
            Assert.assertNotNull("生产者不能为null", producer);
            producer.send(simpleTopic, qrcodeBatchCreateTag, id);
        } else {
            NativeDefaultProducer mobileDefaultProducer = (NativeDefaultProducer) SpringUtils.getBean("qrcodeBatchProducer");
            Assert.assertNotNull("生产者不能为null", mobileDefaultProducer);
            // DelayLevel.NONE sends the message without a delay.
            mobileDefaultProducer.send(simpleTopic, qrcodeBatchCreateTag, id, DelayLevel.NONE);
        }
    }

    /**
     * delayTime reaches only the Aliyun delaySend, whose unit AliyunDefaultProducer defines. The
     * native branch always uses the fixed TEN_SECONDS delay level instead.
     */
    public void sendMerchantCreateToUnipay (MerchantCreateToUnipayEvent event, long delayTime) {
    	if ("Jubeer".equals(system)) {
            AliyunDefaultProducer producer = (AliyunDefaultProducer) SpringUtils.getBean("merchantCreateToUnipayProducer");
            Assert.assertNotNull("生产者不能为null", producer);
            producer.delaySend(simpleTopic, merchantCreateToUnipayTag, event, delayTime);
        } else {
        	NativeDefaultProducer producer = (NativeDefaultProducer) SpringUtils.getBean("merchantCreateToUnipayProducer");
            Assert.assertNotNull("生产者不能为null", producer);
            producer.send(simpleTopic, merchantCreateToUnipayTag, event, DelayLevel.TEN_SECONDS);
        }
    }
}
