package com.brivitra.pay.sal;

import com.brivitra.util.SmsUtils;

/**
 * 短信接口
 */
public interface OneNetSmsInterface {

    /**
     * 短信接口
     */
    void smsMessage(SmsUtils.Template template, String phoneNumber, String... args);

}
