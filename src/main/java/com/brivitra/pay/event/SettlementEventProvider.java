/*
 * Publishes a GetBillCommand as a delayed message to the configured settlement topic and tag,
 * after stamping it with the configured error threshold. It looks up the producer bean
 * getBillTaskProducer from the Spring context at send time. The expected bean type depends on the
 * configured system name: one value selects the Aliyun producer with a millisecond delay, and any
 * other value selects the native RocketMQ producer with a delay level.
 */
package com.brivitra.pay.event;

import com.brivitra.constant.DelayLevel;
import com.brivitra.pay.command.GetBillCommand;
import com.brivitra.rocketmq.AliyunDefaultProducer;
import com.brivitra.rocketmq.NativeDefaultProducer;
import com.brivitra.util.SpringUtils;

import org.junit.Assert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 结算事件生产者
 */
@Component
public class SettlementEventProvider {
    private static final Logger log = LoggerFactory.getLogger(SettlementEventProvider.class);
    /**
     * 项目名称
     */
    @Value("${rocketmq.system:}")
    private String system;
    /**
     * 结算topic
     */
    @Value("${rocketmq.settlement.topic:}")
    private String settlementTopic;

    /**
     * 获取对账单错误预警次数阈值
     */
    @Value("${rocketmq.settlement.getBill.errorTimesThreshold:}")
    private Integer errorTimesThreshold;
    /**
     *对账单重新获取时长(毫秒ms)
     */
    @Value("${rocketmq.settlement.getBill.retryIntervalMillis:}")
    private Integer retryIntervalMillis;
    /**
     * 获取对账单消息标签
     */
    @Value("${rocketmq.settlement.getBill.tag:}")
    private String settlementTag;
    /**
     * 获取对账单标识
     */
    public static final String TAG_GET_BILL_ERROR = "TAG_GET_BILL_ERROR";

    /**
     * 获取对账单失败描述
     */
    public static final String DESC_GET_BILL_ERROR = "获取对账单出错";

    /**
     * 发送 获取对账单消息
     */
    public void sendGetBillErrorMsg(GetBillCommand msg) {
        // Set on every send, so the consumer compares the attempt counter against the threshold
        // configured at send time.
        msg.setThresholdTimes(errorTimesThreshold);
        //Jubeer项目采用aliyun-mq延时发送，其他项目采用原生rocketmq按延时级别发送
        if("Jubeer".equals(this.system)){
            // If the bean has the other producer type, this cast throws ClassCastException.
            AliyunDefaultProducer aliyunDefaultProducer = (AliyunDefaultProducer) SpringUtils.getBean("getBillTaskProducer");
            // JUnit's assertNotNull throws AssertionError with this message when the bean is null.
            Assert.assertNotNull("订单交易生产者不能为null",aliyunDefaultProducer);
            // retryIntervalMillis is unboxed here, so a null interval throws NullPointerException.
            aliyunDefaultProducer.delaySend(settlementTopic, settlementTag, msg, retryIntervalMillis.intValue());

        }else {
            NativeDefaultProducer mobileDefaultProducer = (NativeDefaultProducer) SpringUtils.getBean("getBillTaskProducer");
            Assert.assertNotNull("订单交易生产者不能为null",mobileDefaultProducer);
            // The millisecond interval goes through DelayLevel.get first, because this producer
            // takes a delay level rather than a duration.
            mobileDefaultProducer.send(settlementTopic, settlementTag, msg, DelayLevel.get(retryIntervalMillis.longValue()));
        }
    }

}
