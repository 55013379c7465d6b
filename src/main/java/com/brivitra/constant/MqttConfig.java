/*
 * Holds MQTT connection settings bound from mqtt.* properties, each empty when unset, and derives
 * login credentials from them. The username and client ID are rebuilt on each call, while the
 * password is computed on first access by generatePassword and then cached. With an instance ID
 * the password is a MAC signature of the client ID, which embeds the device number, so
 * setDeviceNum recomputes a cached password; without an instance ID it signs the group ID.
 */
package com.brivitra.constant;

import com.brivitra.commons.exception.BaseException;
import com.brivitra.util.MacSignature;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Mqtt配置文件
 */
@Component
public class MqttConfig {
    private static final Logger log = LoggerFactory.getLogger(MqttConfig.class);
    /**
     * 实例ID
     */
    @Value("${mqtt.instanceid:}")
    private String instanceId;
    /**
     * 地址
     */
    @Value("${mqtt.broker:}")
    private String broker;
    /**
     * accessKey
     */
    @Value("${mqtt.accessKey:}")
    private String accessKey;
    /**
     * secretKey
     */
    @Value("${mqtt.secretKey:}")
    private String secretKey;
    /**
     * 订阅topic
     */
    @Value("${mqtt.topic:}")
    private String topic;
    /**
     * group.id前缀
     */
    @Value("${mqtt.groupId:}")
    private String groupId;
    /**
     * username
     */
    private String username;
    /**
     * password
     */
    private String password;
    /**
     * 设备编号
     */
    private String deviceNum = "test";

    public String getUsername() {
        if (StringUtils.isBlank(instanceId)) {
            return accessKey;
        }
        // For example, access key ak and instance i1 give Signature|ak|i1.
        return "Signature|" + accessKey + "|" + instanceId;
    }

    public String getPassword() {
        if (StringUtils.isBlank(password)) {
            password = generatePassword();
        }
        return password;
    }

    public String getBroker() {
        return broker;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getTopic() {
        return topic;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * 获取客户端唯一ID
     *
     * @return String
     */
    public String getClientId() {
        // With group G and the default device number the ID is G@@@test.
        return groupId + "@@@" + deviceNum;
    }

    /**
     * 设置设备编号
     *
     * @param deviceNum 设备编号
     */
    public synchronized void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;

        // Only a password already cached in instance mode is recomputed, since there its signature
        // covers the client ID that just changed.
        if (!StringUtils.isBlank(password) && !StringUtils.isBlank(instanceId)) {
            password = generatePassword();
        }
    }

    private String generatePassword() {
        try {
            if (StringUtils.isBlank(instanceId)) {
                return MacSignature.macSignature(groupId, secretKey);
            }
            return MacSignature.macSignature(getClientId(), secretKey);
        } catch (Exception e) {
            log.error(e.getMessage(), e);

            // The failure is rethrown, so the password field stays blank and the next getPassword
            // call tries again.
            throw new BaseException("", "mqtt password 计算失败，请核实示例云配置");
        }
    }
}
