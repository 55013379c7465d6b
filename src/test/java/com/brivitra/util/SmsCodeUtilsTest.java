package com.brivitra.util;

import static com.brivitra.MqConfigurationTest.ONS;
import static com.brivitra.MqConfigurationTest.ONS_GROUP;
import static com.brivitra.MqConfigurationTest.ONS_TAG;
import static com.brivitra.MqConfigurationTest.SMS_SDK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivitra.MqConfigurationTest;
import com.brivitra.util.SmsUtils.Template;
import com.brivitra.util.exception.SmsCodeDisableException;
import com.brivitra.util.exception.SmsCodeFrequencyException;
import com.brivitra.util.exception.ValidSmsCodeErrorException;
import com.brivitra.util.exception.ValidSmsCodeErrorOutTimesException;

import java.net.URI;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

/**
 * A code sent with each sms.system value reaches its SMS stand-in (read back from /sms/last) and
 * trades once for a one-use signature; wrong codes count up and void the code.
 */
@SpringBootTest
class SmsCodeUtilsTest {

    @Autowired
    SmsCodeUtils smsCodeUtils;

    @Value("${sms.mobile.oneNet.url}")
    String smsStandIn;

    @Test
    void codeSentThroughOneNetValidatesOnce() {
        // 139 plus eight random digits, so each run starts with no rate limit or stored code for
        // that number.
        String phone = "139" + RandomStringUtils.randomNumeric(8);
        smsCodeUtils.sendSmsCode(phone, Template.MERCHANT_SMS_CODE, phone);
        String code = lastCode(smsStandIn, phone, "onenet/3001");
        // An immediate second send is refused by the frequency limit.
        assertThrows(SmsCodeFrequencyException.class, () -> smsCodeUtils.sendSmsCode(phone, Template.MERCHANT_SMS_CODE, phone));

        String sig = smsCodeUtils.validCode(phone, code);
        // The first validCode has already spent the code.
        assertThrows(SmsCodeDisableException.class, () -> smsCodeUtils.validCode(phone, code));
        assertThrows(ValidSmsCodeErrorException.class, () -> smsCodeUtils.validSig(phone, sig, code + "0"));
        smsCodeUtils.validSig(phone, sig, code);
        // The signature is spent as well once it validates.
        assertThrows(SmsCodeDisableException.class, () -> smsCodeUtils.validSig(phone, sig, code));
    }

    @Test
    void fourthWrongCodeVoidsTheCode() {
        String phone = "139" + RandomStringUtils.randomNumeric(8);
        smsCodeUtils.sendSmsCode(phone, Template.BCRM_SMS_CODE, "WRONG:" + phone);
        String code = lastCode(smsStandIn, phone, "onenet/3001");
        // The first three wrong tries fail plainly. The fourth exceeds the count, and after it
        // even the right code is refused.
        for (int i = 0; i < 3; i++) {
            assertThrows(ValidSmsCodeErrorException.class, () -> smsCodeUtils.validCode("WRONG:" + phone, code + "0"));
        }
        assertThrows(ValidSmsCodeErrorOutTimesException.class, () -> smsCodeUtils.validCode("WRONG:" + phone, code + "0"));
        assertThrows(SmsCodeDisableException.class, () -> smsCodeUtils.validCode("WRONG:" + phone, code));
    }

    /** In the Jubeer context of MqConfigurationTest (the same settings and import: the same context). */
    @Nested
    @SpringBootTest(properties = {ONS, SMS_SDK, ONS_GROUP, ONS_TAG})
    @Import(MqConfigurationTest.Listeners.class)
    class SmsSdk {
        @Test
        void codeSentThroughTheSmsSdkValidates(@Autowired SmsCodeUtils utils, @Value("${sms.mobile.oneNet.url}") String smsStandIn) {
            String phone = "139" + RandomStringUtils.randomNumeric(8);
            utils.sendSmsCode(phone, Template.BCRM_SMS_CODE, phone);
            String code = lastCode(smsStandIn, phone, "cloopen/1001");
            utils.validSig(phone, utils.validCode(phone, code), code);
        }
    }

    /** The code of the last SMS the stand-in got for the phone, after checking its vendor/template. */
    static String lastCode(String smsStandIn, String phone, String vendorTemplate) {
        // URI.resolve with an absolute path keeps only the scheme and authority of the base and
        // swaps its path for /sms/last.
        String url = URI.create(smsStandIn).resolve("/sms/last?phone=" + phone).toString();
        JSONObject sms = JSON.parseObject(new RestTemplate().getForObject(url, String.class));
        assertEquals(vendorTemplate, sms.getString("vendor") + "/" + sms.getString("templateId"));
        // A message with a datas array, as the cloopen request sends, gives its first entry;
        // otherwise the code is read from its fields object.
        return sms.containsKey("datas") && sms.getJSONArray("datas") != null
                ? sms.getJSONArray("datas").getString(0) : sms.getJSONObject("fields").getString("code");
    }
}
