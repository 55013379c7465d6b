/*
 * Connection settings returned by audio initialisation: broker, topic, group, instance,
 * credentials and client id.
 */
package com.brivitra.management.dto;

import lombok.Data;

@Data
public class AudioInitDTO {
    private String broker;
    private String topic;
    private String groupId;
    private String instanceId;
    private String username;
    private String password;
    private String clientId;
}
