/*
 * Builds the message producers and push consumers of each business flow on the name server that
 * rocketmq.nameSrvAddr gives, and the rocketmq.system setting chooses ONS clients or native
 * RocketMQ clients. Each producer is started as soon as its bean is built. The consumer bean
 * methods run while the context is created and, in ONS mode, leave a ConsumerBean in onsConsumers.
 * start() runs after all of that, so it finds the list complete: it starts those ONS consumers, or
 * in native mode it initialises and starts every NativeAbstractConsumer bean. stop() shuts down
 * the same set.
 */
package com.brivitra;

import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.bean.ConsumerBean;
import com.aliyun.openservices.ons.api.bean.Subscription;
import com.brivitra.management.event.MerchantCreateToUnipayMessageListener;
import com.brivitra.management.event.QrcodeBatchCreateMessageListener;
import com.brivitra.pay.event.OpenApiCallbackMessageListener;
import com.brivitra.pay.event.SettlementBillMessageListener;
import com.brivitra.pay.event.TimeoutStatusRefreshMessageListener;
import com.brivitra.rocketmq.AliyunDefaultProducer;
import com.brivitra.rocketmq.NativeAbstractConsumer;
import com.brivitra.rocketmq.NativeDefaultProducer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The message producers the code looks up by name, and the consumers of its listeners, on the name
 * server rocketmq.nameSrvAddr: native RocketMQ clients, or ONS clients when rocketmq.system is
 * Jubeer. A listener pair (a NativeAbstractConsumer subclass and an ONS MessageListener) is
 * registered by one bean method calling consumer(...), see the README. After the context starts,
 * start() starts the ONS consumers (Jubeer) or every NativeAbstractConsumer bean (init, then start).
 */
@Configuration
public class MqConfiguration implements SmartLifecycle {

    /**
     * Key of the name server setting, read on every producer and consumer build; when it is
     * missing, getRequiredProperty throws and that bean fails.
     */
    private static final String NAMESRV = "rocketmq.nameSrvAddr";

    @Autowired
    private Environment env;

    @Autowired
    private ApplicationContext context;

    /**
     * Filled by consumer(...) while the consumer beans are made and used only by start() and
     * stop(); it stays empty in native mode.
     */
    private final List<ConsumerBean> onsConsumers = new ArrayList<>();

    /**
     * Set by start() and cleared by stop(); Spring reads it through isRunning() to decide whether
     * starting or stopping is needed.
     */
    private volatile boolean running;

    /**
     * Typed Object because the ONS and native wrappers differ; Spring calls shutdown on whichever
     * object comes back when the context closes.
     */
    @Bean(destroyMethod = "shutdown")
    public Object qrcodeBatchProducer() {
        return producer("rocketmq.qrcode.batch.groupId");
    }

    @Bean(destroyMethod = "shutdown")
    public Object merchantCreateToUnipayProducer() {
        return producer("rocketmq.management.merchantCreateToUnipay.groupId");
    }

    @Bean(destroyMethod = "shutdown")
    public Object transactionProducer() {
        return producer("rocketmq.transaction.groupId");
    }

    @Bean(destroyMethod = "shutdown")
    public Object callbackProducer() {
        return producer("rocketmq.callback.groupId");
    }

    @Bean(destroyMethod = "shutdown")
    public Object getBillTaskProducer() {
        return producer("rocketmq.settlement.getBill.groupId");
    }

    /**
     * Shares its group setting with qrcodeBatchProducer; the injected listener serves both the
     * native and the ONS path.
     */
    @Bean
    public DefaultMQPushConsumer qrcodeBatchCreateConsumer(QrcodeBatchCreateMessageListener listener) throws MQClientException {
        return consumer("rocketmq.qrcode.batch.groupId", "rocketmq.simple.topic", "rocketmq.qrcode.batch.create.tag", listener);
    }

    @Bean
    public DefaultMQPushConsumer merchantCreateToUnipayConsumer(MerchantCreateToUnipayMessageListener listener) throws MQClientException {
        return consumer("rocketmq.management.merchantCreateToUnipay.groupId", "rocketmq.simple.topic",
                "rocketmq.management.merchantCreateToUnipay.tag", listener);
    }

    @Bean
    public DefaultMQPushConsumer timeoutStatusRefreshConsumer(TimeoutStatusRefreshMessageListener listener) throws MQClientException {
        return consumer("rocketmq.transaction.groupId", "rocketmq.transaction.topic",
                "rocketmq.transaction.consumer.timeoutStatusRefresh.tag", listener);
    }

    @Bean
    public DefaultMQPushConsumer openApiCallbackConsumer(OpenApiCallbackMessageListener listener) throws MQClientException {
        return consumer("rocketmq.callback.groupId", "rocketmq.callback.topic", "rocketmq.callback.consumer.tag", listener);
    }

    @Bean
    public DefaultMQPushConsumer settlementBillConsumer(SettlementBillMessageListener listener) throws MQClientException {
        return consumer("rocketmq.settlement.getBill.groupId", "rocketmq.settlement.topic", "rocketmq.settlement.getBill.tag", listener);
    }

    /**
     * Exact, case-sensitive match on rocketmq.system, read again on each call; a missing setting
     * yields null and therefore native mode.
     */
    private boolean ons() {
        return "Jubeer".equals(env.getProperty("rocketmq.system"));
    }

    /** A started producer in the group the setting groupKey names. */
    private Object producer(String groupKey) {
        // The ONS client is created and started here and only then wrapped.
        if (ons()) {
            Producer producer = ONSFactory.createProducer(onsProperties(groupKey));
            producer.start();
            return new AliyunDefaultProducer(producer);
        }
        // In native mode the group name comes from groupKey, and the wrapper is started rather
        // than the raw client.
        DefaultMQProducer mqProducer = new DefaultMQProducer(env.getRequiredProperty(groupKey));
        mqProducer.setNamesrvAddr(env.getRequiredProperty(NAMESRV));
        NativeDefaultProducer producer = new NativeDefaultProducer(mqProducer);
        producer.start();
        return producer;
    }

    /**
     * The consumers of one listener pair, in the group, topic and tag that the settings groupKey,
     * topicKey and tagKey name: returns the DefaultMQPushConsumer that the native listener takes,
     * and in Jubeer mode also makes an ONS consumer for onsListener.
     */
    DefaultMQPushConsumer consumer(String groupKey, String topicKey, String tagKey, MessageListener onsListener)
            throws MQClientException {
        // Topic and tag are read before the branch, so a missing setting fails in both modes the
        // same way.
        String topic = env.getRequiredProperty(topicKey);
        String tag = env.getRequiredProperty(tagKey);
        // The ONS consumer is only collected here; start() starts it once the context is up.
        if (ons()) {
            Subscription subscription = new Subscription();
            subscription.setTopic(topic);
            subscription.setExpression(tag);
            ConsumerBean consumerBean = new ConsumerBean();
            consumerBean.setProperties(onsProperties(groupKey));
            consumerBean.setSubscriptionTable(Collections.singletonMap(subscription, onsListener));
            onsConsumers.add(consumerBean);
        }
        // The native push consumer is built and subscribed in both modes but never started here;
        // start() starts only NativeAbstractConsumer beans, and in ONS mode none of them.
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(env.getRequiredProperty(groupKey));
        consumer.setNamesrvAddr(env.getRequiredProperty(NAMESRV));
        consumer.subscribe(topic, tag);
        return consumer;
    }

    /**
     * All four settings are required, so a missing group, name server, key or secret fails the ONS
     * client's bean at creation.
     */
    private Properties onsProperties(String groupKey) {
        Properties properties = new Properties();
        properties.put(PropertyKeyConst.GROUP_ID, env.getRequiredProperty(groupKey));
        properties.put(PropertyKeyConst.NAMESRV_ADDR, env.getRequiredProperty(NAMESRV));
        properties.put(PropertyKeyConst.AccessKey, env.getRequiredProperty("rocketmq.accessKey"));
        properties.put(PropertyKeyConst.SecretKey, env.getRequiredProperty("rocketmq.secretKey"));
        return properties;
    }

    /**
     * Looks the beans up again on each call and copies them; in ONS mode the list is empty, so
     * start() and stop() leave the native consumers alone.
     */
    private List<NativeAbstractConsumer> nativeConsumers() {
        return ons() ? Collections.emptyList()
                : new ArrayList<>(context.getBeansOfType(NativeAbstractConsumer.class).values());
    }

    @Override
    public void start() {
        // ONS consumers start first; then each native consumer gets init() before start().
        onsConsumers.forEach(ConsumerBean::start);
        for (NativeAbstractConsumer consumer : nativeConsumers()) {
            consumer.init();
            consumer.start();
        }
        running = true;
    }

    @Override
    public void stop() {
        onsConsumers.forEach(ConsumerBean::shutdown);
        nativeConsumers().forEach(NativeAbstractConsumer::shutdown);
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
