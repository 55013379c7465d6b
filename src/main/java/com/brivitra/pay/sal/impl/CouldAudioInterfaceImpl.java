package com.brivitra.pay.sal.impl;

import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.sal.AliyunMqttCloudAudioInterface;
import com.brivitra.pay.sal.CouldAudioInterface;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Announces the payment on the cloud speaker numbered terminalNum through the cloud-audio MQTT topic, as
 * AliyunMqttCloudAudioInterface does for its devices.
 */
@Service
public class CouldAudioInterfaceImpl implements CouldAudioInterface {

    @Autowired
    private AliyunMqttCloudAudioInterface aliyunMqttCloudAudioInterface;

    @Override
    public void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, Byte audioType, String terminalNum) {
        aliyunMqttCloudAudioInterface.voiceBroadcast(orderPayWithBLOBs, terminalNum);
    }
}
