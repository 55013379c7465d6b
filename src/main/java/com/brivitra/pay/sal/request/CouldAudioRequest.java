/*
 * Lombok @Data bean for a play command. The hand-written template and traceInfo setters
 * Base64-encode their input, so the getters return the encoded form.
 */
package com.brivitra.pay.sal.request;

import java.util.Base64;

import lombok.Data;

@Data
public class CouldAudioRequest {

    /**
     * 默认“play”
     */
    private String action = "play";
    /**
     * 云喇叭硬件PK
     */
    private String productKey;
    /**
     * 云喇叭硬件DN
     */
    private String deviceId;
    /**
     * TTS 音量
     */
    private int volume;
    /**
     * 金额
     */
    private String amount;
    /**
     * TTS 播报模版，以Base64编码保存
     */
    private String template;
    /**
     * 追溯 ID,sn 号等
     */
    private String traceId;
    /**
     * 追溯信息，以Base64编码保存
     */
    private String traceInfo;
    /**
     * 播报重复次数 默认 1
     */
    private int timeout = 1;
    /**
     * 服务平台分配的 accessId
     */
    private String accessId;
    /**
     * 当前时间戳
     */
    private String timestamp;
    /**
     * 签名版本号 默认 1
     */
    private String signatureVer = "1";
    /**
     * 签名数据 随机字符串
     */
    private String signatureRand;
    /**
     * 发送数据 的签名
     */
    private String signatureString;
    /**
     * 请求给硬件的 requestId
     */
    private String requestId;

    /**
     * The timestamp is fixed when the object is built, so a reused instance keeps its first value
     * unless setTimestamp is called.
     */
    public CouldAudioRequest(){
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        // Uses getBytes() with the platform default charset, and a null argument throws
        // NullPointerException; for example "abc" is stored as "YWJj".
        String temp = Base64.getEncoder().encodeToString(template.getBytes());
        this.template = temp;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(String traceInfo) {
        // Same encoding as setTemplate; passing a value that is already encoded encodes it a
        // second time.
        String temp = Base64.getEncoder().encodeToString(traceInfo.getBytes());
        this.traceInfo = temp;
    }
}
