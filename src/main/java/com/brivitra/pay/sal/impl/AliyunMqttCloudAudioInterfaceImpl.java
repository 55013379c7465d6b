/*
 * Publishes a payment announcement over MQTT to one speaker per call. voiceBroadcast builds the
 * spoken text and JSON message, calls init to create and connect a fresh client from MqttConfig,
 * publishes to a per-device topic, then disconnects and closes that client in finally. init
 * rewrites the client and topic instance fields, so the method is synchronized to run one publish
 * cycle at a time. It also writes the device number into the shared MqttConfig.
 */
package com.brivitra.pay.sal.impl;

import com.alibaba.fastjson.JSON;
import com.brivitra.constant.MqttConfig;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.dto.AudioMessage;
import com.brivitra.pay.sal.AliyunMqttCloudAudioInterface;

import org.apache.commons.lang3.RandomStringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AliyunMqttCloudAudioInterfaceImpl implements AliyunMqttCloudAudioInterface {

    private static final Logger log = LoggerFactory.getLogger(AliyunMqttCloudAudioInterfaceImpl.class);

    @Autowired
    private MqttConfig mqttConfig;

    private MqttClient sampleMqttClient;

    private String topic = null;

    @Override
    public synchronized void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, String number) {
        // The pay entry's display name leads the text; with stripTrailingZeros then toPlainString,
        // 10.00 becomes "10" and 12.50 becomes "12.5", so no trailing zeros are spoken.
        String payEntry = PayEntryEnum.get(orderPayWithBLOBs.getPayEntry().byteValue()).name;

        //支付方式+收款+多少钱
        String body = payEntry + "收款" + orderPayWithBLOBs.getAmount().stripTrailingZeros().toPlainString() + "元";

        // A random 16-digit string accompanies the text, giving each message a fresh value.
        AudioMessage audioMessage = new AudioMessage(RandomStringUtils.randomNumeric(16), body);

        String message = JSON.toJSONString(audioMessage);
        mqttConfig.setDeviceNum(number);
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        // QoS 2 asks the broker for exactly-once delivery.
        mqttMessage.setQos(2);
        try {
            init();
            log.info("阿里云mqtt发送消息：{}", audioMessage);
            // The topic is the configured base, "/p2p/", the group id, "@@@" and the device
            // number; base "t", group "G" and number "8" give "t/p2p/G@@@8".
            sampleMqttClient.publish(topic + "/p2p/" + mqttConfig.getGroupId() + "@@@" + number, mqttMessage);
            log.info("成功发送阿里云mqtt消息");
        } catch (Exception e) {
            log.error("mqtt 消息发布失败", e);
        } finally {
            // Disconnect runs only on a live connection and has its own try, so close still runs
            // when disconnect fails.
            if (sampleMqttClient != null) {
                try {
                    if (sampleMqttClient.isConnected()) {
                        sampleMqttClient.disconnect();
                    }
                } catch (MqttException e) {
                    log.error("mqtt 断开连接失败", e);
                }
                try {
                    sampleMqttClient.close();
                } catch (MqttException e) {
                    log.error("mqtt 关闭客户端失败", e);
                }
            }
        }
    }

    /**
     * Builds a client from MqttConfig and connects it, on every call; voiceBroadcast closes it after the publish.
     */
    private void init() throws Exception {

        String broker = "tcp://" + mqttConfig.getBroker();
        String clientId = mqttConfig.getClientId();
        // Stores the base topic in the field voiceBroadcast reads when forming the publish topic.
        topic = mqttConfig.getTopic();

        MemoryPersistence persistence = new MemoryPersistence();
        try {

            sampleMqttClient = new MqttClient(broker, clientId, persistence);

        } catch (MqttException me) {
            log.error("出错", me);
        }

        MqttConnectOptions connOpts = new MqttConnectOptions();
        System.out.println("Connecting to broker: " + broker);

        connOpts.setUserName(mqttConfig.getUsername());
        connOpts.setPassword(mqttConfig.getPassword().toCharArray());
        connOpts.setServerURIs(new String[]{broker});
        // Clean session, 90-second keep-alive and automatic reconnect; the callbacks below only
        // log.
        connOpts.setCleanSession(true);
        connOpts.setKeepAliveInterval(90);
        connOpts.setAutomaticReconnect(true);

        sampleMqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean b, String s) {
                log.info("mqtt 连接成功");
            }

            @Override
            public void connectionLost(Throwable throwable) {
                log.info("mqtt 连接断开");
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                log.info("mqtt 接收到消息:" + topic + "------" + new String(mqttMessage.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });

        // connect blocks until the broker accepts or throws, and a throw skips the publish in
        // voiceBroadcast.
        sampleMqttClient.connect(connOpts);
    }
}
