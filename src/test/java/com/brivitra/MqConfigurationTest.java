/*
 * For the native RocketMQ mode and the Jubeer ONS mode, checks that every named producer bean has
 * the mode's producer class and that one of them delivers a message to a test listener. Each
 * nested class starts its own Spring context with its own properties and imports Listeners.
 * Listeners registers both listener beans and a push consumer that MqConfiguration builds for the
 * test group, topic and tag. The message body is a nanoTime id, and assertReceived drains the
 * listener's queue until that id arrives or 90 seconds pass.
 */
package com.brivitra;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.brivitra.constant.DelayLevel;
import com.brivitra.rocketmq.AliyunDefaultProducer;
import com.brivitra.rocketmq.NativeAbstractConsumer;
import com.brivitra.rocketmq.NativeDefaultProducer;
import com.brivitra.util.SpringUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * In each rocketmq.system mode, a message sent by the mode's producer beans reaches, through the
 * local broker, a test listener pair registered as the README says.
 */
public class MqConfigurationTest {

    /** The Jubeer mode of the ONS client and the SMS SDK: with @Import(Listeners.class), one context shared with the SMS test. */
    public static final String ONS = "rocketmq.system=Jubeer";
    public static final String SMS_SDK = "sms.system=Jubeer";
    /**
     * The test group id is the qrcode batch group id with a suffix, so it differs from that group;
     * the native class uses a different suffix.
     */
    public static final String ONS_GROUP = "rocketmq.test.groupId=${rocketmq.qrcode.batch.groupId}_TEST_ONS";
    /**
     * A dedicated tag, so the test consumer filters out other traffic on the shared topic.
     */
    public static final String ONS_TAG = "rocketmq.test.tag=TAG_TEST_ONS";

    /**
     * The five producer bean names whose class must follow rocketmq.system.
     */
    static final String[] PRODUCERS = {"qrcodeBatchProducer", "merchantCreateToUnipayProducer",
            "transactionProducer", "callbackProducer", "getBillTaskProducer"};

    @Nested
    @SpringBootTest(properties = {"rocketmq.test.groupId=${rocketmq.qrcode.batch.groupId}_TEST_NATIVE",
            "rocketmq.test.tag=TAG_TEST_NATIVE"})
    @Import(Listeners.class)
    class Native {
        @Test
        void nativeProducerReachesTheNativeListener(@Autowired NativeListener listener,
                @Value("${rocketmq.simple.topic}") String topic, @Value("${rocketmq.test.tag}") String tag) throws InterruptedException {
            for (String name : PRODUCERS) {
                assertInstanceOf(NativeDefaultProducer.class, SpringUtils.getBean(name));
            }
            // nanoTime is unlikely to repeat between runs, so a stale message on the topic cannot
            // pass the check.
            Long id = System.nanoTime();
            NativeDefaultProducer producer = (NativeDefaultProducer) SpringUtils.getBean("qrcodeBatchProducer");
            assertNotNull(producer.send(topic, tag, id, DelayLevel.NONE));
            assertReceived(listener.bodies, id);
        }
    }

    @Nested
    @SpringBootTest(properties = {ONS, SMS_SDK, ONS_GROUP, ONS_TAG})
    @Import(Listeners.class)
    class Ons {
        @Test
        void onsProducerReachesTheOnsListener(@Autowired OnsListener listener,
                @Value("${rocketmq.simple.topic}") String topic, @Value("${rocketmq.test.tag}") String tag) throws InterruptedException {
            for (String name : PRODUCERS) {
                assertInstanceOf(AliyunDefaultProducer.class, SpringUtils.getBean(name));
            }
            Long id = System.nanoTime();
            AliyunDefaultProducer producer = (AliyunDefaultProducer) SpringUtils.getBean("merchantCreateToUnipayProducer");
            // JSON.toJSONString of a Long is its plain digits, so the body the listener sees
            // equals id.toString(). A delay of 0L sets no start-deliver time.
            assertNotNull(producer.delaySend(topic, tag, id, 0L));
            assertReceived(listener.bodies, id);
        }
    }

    /** Waits for the body, skipping older messages; a new topic can take the consumer ~50 s to see. */
    static void assertReceived(BlockingQueue<String> bodies, Long id) throws InterruptedException {
        // The deadline is wall-clock time, and each poll waits only for the time left. Skipping
        // older bodies therefore never stretches the total wait past 90 seconds.
        long end = System.currentTimeMillis() + 90_000;
        String body;
        do {
            // poll with a non-positive wait returns at once. After the deadline an empty queue
            // gives null, which fails the final assert.
            body = bodies.poll(end - System.currentTimeMillis(), MILLISECONDS);
        } while (body != null && !body.equals(id.toString()));
        assertEquals(id.toString(), body);
    }

    @TestConfiguration
    @Import({NativeListener.class, OnsListener.class})
    public static class Listeners {
        @Bean
        DefaultMQPushConsumer testConsumer(MqConfiguration mq, OnsListener listener) throws MQClientException {
            // The arguments are property names that each nested class sets, so the consumer's
            // group and tag follow that class's properties.
            return mq.consumer("rocketmq.test.groupId", "rocketmq.simple.topic", "rocketmq.test.tag", listener);
        }
    }

    /**
     * Native-mode listener: wraps the testConsumer bean and records each message body in a queue
     * for assertReceived.
     */
    static class NativeListener extends NativeAbstractConsumer {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

        private final DefaultMQPushConsumer consumer;

        NativeListener(@Qualifier("testConsumer") DefaultMQPushConsumer consumer) {
            this.consumer = consumer;
        }

        @Override
        protected void consume(MessageExt message) {
            // The body is decoded with the platform default charset; the ids are ASCII digits, so
            // the result matches.
            bodies.add(new String(message.getBody()));
        }

        @Override
        protected DefaultMQPushConsumer getConsumer() {
            return consumer;
        }
    }

    /**
     * ONS-mode listener: records each body and returns CommitMessage, which acknowledges the
     * message so it is not redelivered.
     */
    static class OnsListener implements MessageListener {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();

        @Override
        public Action consume(Message message, ConsumeContext context) {
            bodies.add(new String(message.getBody()));
            return Action.CommitMessage;
        }
    }
}
