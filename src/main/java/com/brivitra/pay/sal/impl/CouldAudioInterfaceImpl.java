/*
 * voiceBroadcast builds one request from the order and the configured credentials, signs it, turns
 * its non-null fields into an encoded query string and sends a GET through RequestUtils. Signing
 * must come after every other field is set, since a later change would not be covered by the
 * signature.
 */
package com.brivitra.pay.sal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.config.sal.common.RequestUtils;
import com.brivitra.constant.PayEntryEnum;
import com.brivitra.microservice.common.SignatureUtils;
import com.brivitra.pay.dao.model.AutoOrderPayWithBLOBs;
import com.brivitra.pay.sal.CouldAudioInterface;
import com.brivitra.pay.sal.request.CouldAudioRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Cloud speakers docked directly (dock mode INTERFACE): a GET of the speaker platform's play call at
 * could.audio.url with a CouldAudioRequest as its query, speaking "{entry}收款{amount}元" as the MQTT speakers do,
 * signed like the other open requests (SignatureUtils, with could.audio.accessKey). The reply is only logged.
 */
@Service
public class CouldAudioInterfaceImpl implements CouldAudioInterface {

    private static final Logger log = LoggerFactory.getLogger(CouldAudioInterfaceImpl.class);

    @Autowired
    private RequestUtils requestUtils;

    @Value("${could.audio.url:}")
    private String url;

    @Value("${could.audio.productKey:}")
    private String productKey;

    @Value("${could.audio.accessId:}")
    private String accessId;

    @Value("${could.audio.accessKey:}")
    private String accessKey;

    /**
     * No default here, so startup fails unless could.audio.volume is set; the other properties
     * fall back to empty strings.
     */
    @Value("${could.audio.volume}")
    private int volume;

    @Override
    public void voiceBroadcast(AutoOrderPayWithBLOBs orderPayWithBLOBs, Byte audioType, String terminalNum) {
        // For example 12.50 becomes 12.5 and 100.00 becomes 100; toPlainString avoids the 1E+2
        // form that stripTrailingZeros alone gives.
        String amount = orderPayWithBLOBs.getAmount().stripTrailingZeros().toPlainString();
        CouldAudioRequest request = new CouldAudioRequest();
        request.setProductKey(productKey);
        request.setDeviceId(terminalNum);
        request.setVolume(volume);
        request.setAmount(amount);
        request.setTemplate(PayEntryEnum.get(orderPayWithBLOBs.getPayEntry()).name + "收款" + amount + "元");
        // terminalNum serves as both device id and trace id, and the order number as request id.
        request.setTraceId(terminalNum);
        request.setAccessId(accessId);
        request.setSignatureRand(RandomStringUtils.randomAlphanumeric(16));
        request.setRequestId(orderPayWithBLOBs.getOrderNumber());
        // signatureString is excluded so the signature does not cover itself; class and sign are
        // always excluded as well.
        request.setSignatureString(SignatureUtils.sign(request, accessKey, new String[]{"signatureString"}));

        StringJoiner query = new StringJoiner("&", url + "?", "");
        ((JSONObject) JSON.toJSON(request)).forEach((key, value) -> {
            if (value != null) {
                // Values are URL-encoded in UTF-8 for the query, while the signature covers the
                // raw values; null fields are left out.
                query.add(key + "=" + URLEncoder.encode(value.toString(), StandardCharsets.UTF_8));
            }
        });
        log.info("云音响播报请求：{}", request);
        log.info("云音响播报返回：{}", requestUtils.doGetCouldAudio(query.toString()));
    }
}
