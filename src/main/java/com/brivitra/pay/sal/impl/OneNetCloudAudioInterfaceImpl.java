/*
 * Sends payment announcements to OneNet cloud speakers and registers new speakers over HTTP with
 * JSON bodies. voiceBroadcast reads the device id and API key from the device's JSON parameter
 * string, then posts the amount, order number and a broadcast type to the commands endpoint.
 * bindAudio posts a serial number to the register endpoint with the configured register code. It
 * returns the response data as a JSON string and throws when registration fails.
 */
package com.brivitra.pay.sal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.management.dao.model.AutoDevice;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.exception.DeviceBindRegisterException;
import com.brivitra.pay.sal.OneNetCloudAudioInterface;
import com.brivitra.pay.sal.request.OneNetCloudSendRequest;
import com.brivitra.pay.sal.request.OneNetCloudregisterRequest;
import com.brivitra.pay.sal.response.OneNetCloudRegisterResponse;
import com.brivitra.pay.sal.response.OneNetCloudSendResponse;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;

/**
 * onenet
 */
@Service
public class OneNetCloudAudioInterfaceImpl implements OneNetCloudAudioInterface {

    private static final Logger log = LoggerFactory.getLogger(OneNetCloudAudioInterfaceImpl.class);

    @Autowired
    private RequestUtils requestUtils;

    /**
     * The base URL and register code default to empty strings when the properties are absent.
     */
    @Value("${oneNet.url:}")
    private String url;

    @Value("${oneNet.registerCode:}")
    private String registerCode;

    private final static String REGISTER = "/register_de";
    private final static String CMDS = "/cmds";

    /**
     * 云音响语音播报
     *
     * @param orderPayWithBLOBs 订单
     * @param autoDevice        设备信息
     */
    @Override
    public void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, AutoDevice autoDevice) {
        //云音响设备信息
        String parameter = autoDevice.getParameter();
        //参数处理消息转为map
        Map<String, String> data = JSON.parseObject(parameter, Map.class);

        //构造请求url
        String requestUrl = new StringBuilder().append(url).append(CMDS).append("?device_id=").append(data.get("device_id")).toString();
        //请求参数
        OneNetCloudSendRequest request = new OneNetCloudSendRequest();
        // 请求头 密钥key
        HttpHeaders headers = new HttpHeaders();
        // The key stored in this device's parameter goes into the api-key header, so each request
        // carries that device's own key.
        headers.add("api-key", data.get("key"));
        // An amount of 10.00 is sent as "10" and 12.50 as "12.5".
        request.setMoney(orderPayWithBLOBs.getAmount().stripTrailingZeros().toPlainString());
        // The order number serves as the request id.
        request.setRequest_id(orderPayWithBLOBs.getOrderNumber());
        // WXPAY maps to broadcast type 3, ALIPAY to 2, and any other pay entry to 1.
        if (PayEntryEnum.WXPAY.value.equals(orderPayWithBLOBs.getPayEntry())) {
            request.setBroadcast_type(3);
        } else if (PayEntryEnum.ALIPAY.value.equals(orderPayWithBLOBs.getPayEntry())) {
            request.setBroadcast_type(2);
        } else {
            request.setBroadcast_type(1);
        }
        String info = JSON.toJSONString(request);
        HttpEntity<String> httpEntity = new HttpEntity<>(info, headers);

        log.info("oneNet发送播报消息请求：{}", request);
        String body = requestUtils.postJson(requestUrl, httpEntity);
        // The parsed response is only logged; an error reply neither stops nor signals the caller.
        OneNetCloudSendResponse response = JSONObject.parseObject(body, OneNetCloudSendResponse.class);
        log.info("oneNet发送播报消息返回：{}", response);
    }

    /**
     * 绑定云音响设备
     *
     * @param oneNetNum 云音响设备标识
     * @return 注册返回的设备数据
     */
    @Override
    public String bindAudio(String oneNetNum) {
        //构造请求url
        String requestUrl = new StringBuilder().append(url).append(REGISTER).append("?register_code=").append(registerCode).toString();
        //请求参数
        OneNetCloudregisterRequest request = new OneNetCloudregisterRequest();
        request.setSn(oneNetNum);

        // 请求头
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(type);
        // Unlike voiceBroadcast, registration sets a JSON content type and an Accept header.
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        String json = JSON.toJSONString(request);
        HttpEntity<String> httpEntity = new HttpEntity<>(json, headers);
        log.info("注册oneNet设备请求：{}", request);
        String body = requestUtils.postJson(requestUrl, httpEntity);
        OneNetCloudRegisterResponse registerResponse = JSONObject.parseObject(body, OneNetCloudRegisterResponse.class);
        log.info("注册oneNet设备返回：{}", registerResponse);
        // Success is errno "0": the data object is serialized back to JSON for the caller, and any
        // other errno raises DeviceBindRegisterException.
        if ("0".equals(registerResponse.getErrno())) {
            return JSONObject.toJSONString(registerResponse.getData());
        }
        throw new DeviceBindRegisterException();
    }
}
